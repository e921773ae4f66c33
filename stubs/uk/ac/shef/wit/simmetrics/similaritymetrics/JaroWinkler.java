/*
 * Stand-in for SimMetrics 1.6's JaroWinkler, which no registry serves: it hands on to the
 * Jaro-Winkler metric of its successor, simmetrics-core.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class JaroWinkler {
    private final org.simmetrics.metrics.JaroWinkler metric = new org.simmetrics.metrics.JaroWinkler();

    /** Similarity of the two strings, from 0 (nothing alike) to 1 (the same). */
    public float getSimilarity(String string1, String string2) {
        return metric.compare(string1, string2);
    }
}
