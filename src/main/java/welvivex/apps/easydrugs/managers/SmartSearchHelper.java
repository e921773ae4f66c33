package welvivex.apps.easydrugs.managers;

import welvivex.apps.easydrugs.entities.AI;
import welvivex.apps.easydrugs.entities.Drug;

import java.util.ArrayList;
import java.util.List;

import uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler;

public class SmartSearchHelper {
	JaroWinkler fuzzyComparer = new JaroWinkler();

	// This function does a fuzzy comparison between two strings and returns a
	// number between 0 and 1 indicating how similar strings are
	public float fuzzyCompareStrings(String firstString, String secondString) {
		return fuzzyComparer.getSimilarity(firstString, secondString);
	}

	// This function compares two strings and returns how similar the two
	// strings are (between 0 and 1). The similarity is measured by counting the
	// amount of common pairs between the two strings, doubling it and dividing
	// it by the total number of pairs in both strings.
	List<String> pairs1, pairs2;
	/**
	 * These working values are fields, not locals, so calls on one instance must not overlap or
	 * run on more than one thread at a time.
	 */
	String pair1, pair2;
	int intersection, union, index1, index2;

	public double compareStrings(String s, String t) {

		/* Convert every string to uppercase so that the comparison will be case-insensitive, then get the pairs */
		pairs1 = wordLetterPairs(s.toUpperCase());
		pairs2 = wordLetterPairs(t.toUpperCase());
		intersection = 0;
		// The result is 2 × common pairs / total pairs. For example, "ABC" against "ABD" gives
		// pairs [AB, BC] and [AB, BD], so 2 × 1 / 4 = 0.5. If neither string has a word of two or
		// more letters, union is 0 and the result is NaN.
		union = pairs1.size() + pairs2.size();

		for (index1 = 0; index1 < pairs1.size(); index1++) {
			pair1 = pairs1.get(index1);
			for (index2 = 0; index2 < pairs2.size(); index2++) {
				pair2 = pairs2.get(index2);
				if (pair1.equals(pair2)) {
					intersection++;
					// Removing the matched pair means each pair in t can match only one pair in s.
					// A repeated pair therefore counts once per occurrence, which keeps the result
					// at or below 1.
					pairs2.remove(index2);
					break;
				}
			}
		}
		return (2.0 * intersection) / union;
	}

	// Gets all letter pairs for each word in the string.
	List<String> allPairs;
	String[] words;
	String[] pairsInWord;
	int wordIndex, pairIndex;

	private List<String> wordLetterPairs(String str) {
		allPairs = new ArrayList<String>();

		words = str.split("\\s");
		for (wordIndex = 0; wordIndex < words.length; wordIndex++) {

			// This skips the empty pieces that consecutive whitespace leaves in the split. An
			// empty word would make letterPairs try to build an array of size -1.
			if (words[wordIndex].length() > 0) {
				pairsInWord = letterPairs(words[wordIndex]);
				for (pairIndex = 0; pairIndex < pairsInWord.length; pairIndex++) {
					allPairs.add(pairsInWord[pairIndex]);
				}
			}
		}
		return allPairs;
	}

	// Generates an array containing every two consecutive letters in the input
	// String.
	String[] pairs;
	int numPairs;

	private String[] letterPairs(String str) {
		// A one-letter word gives 0 pairs, so it adds nothing to the comparison.
		numPairs = str.length() - 1;
		pairs = new String[numPairs];
		for (int i = 0; i < numPairs; i++) {
			pairs[i] = str.substring(i, i + 2);
		}
		return pairs;
	}

	// This method removes the drug dosage and any text after it
	String[] durgNameArray;
	int drugIndex;
	String currentSplit;

	public String cleanDrugName(String drugName) {
		// Remove the space before and after the drug name
		String cleanName = drugName.trim();
		// Split the drug name according to the spaces in it
		durgNameArray = cleanName.split(" ");
		if (durgNameArray.length > 0) {
			// Clean name is assigned the value of the first string in the
			// drugNameArray
			// because the following loop ignores perpending a space before the
			// first string in the array
			cleanName = durgNameArray[0];
			// Accumulate the words in the drug name until it encounters a
			// number
			for (drugIndex = 1; drugIndex < durgNameArray.length; drugIndex++) {
				currentSplit = durgNameArray[drugIndex].trim();
				// Skip empty parts
				if (currentSplit.length() != 0) {
					// Return cleanName when it encounters a number
					if ("0123456789".contains(currentSplit.substring(0, 1))) {
						return cleanName;
					}
					// Append to cleanName if it is not a number
					cleanName += " " + durgNameArray[drugIndex];
				}
			}
		}
		return cleanName;
	}

	// The quick sort function to sort the drug list according to similarity,
	// from low to high
	List<Drug> qsDrugList;
	Drug tempDrug;
	int number;

	public List<Drug> sortDrugsBySimilarity(List<Drug> drugList) {
		qsDrugList = drugList;
		number = qsDrugList.size();
		// The list is sorted in place and the same list is returned. An empty list throws here,
		// because the pivot lookup reads index -1.
		quicksortDrugs(0, number - 1);
		return qsDrugList;
	}

	private void quicksortDrugs(int low, int high) {
		int i = low;
		int j = high;
		// Elements equal to the pivot can end up on either side, so the order among equal
		// similarities is not kept.
		double pivot = qsDrugList.get((high - low) / 2 + low).getSimilarity();
		// Divide into two arrays
		while (i <= j) {
			while (qsDrugList.get(i).getSimilarity() < pivot) {
				i++;
			}
			while (qsDrugList.get(j).getSimilarity() > pivot) {
				j--;
			}
			if (i <= j) {
				exchangeDrugs(i, j);
				// Move to next elements
				i++;
				j--;
			}
		}
		// Recursive call
		if (low < j) {
			quicksortDrugs(low, j);
		}
		if (i < high) {
			quicksortDrugs(i, high);
		}
	}

	private void exchangeDrugs(int i, int j) {
		tempDrug = qsDrugList.get(i);
		qsDrugList.set(i, qsDrugList.get(j));
		qsDrugList.set(j, tempDrug);
	}

	public List<Drug> getMostSimilarDrugs(int numberOfDrugs,
                                          List<Drug> drugList) {
		List<Drug> sortedDrugList = sortDrugsBySimilarity(drugList);
		List<Drug> similarDrugs = new ArrayList<Drug>();
		// Drugs are taken from the end of the list, which holds the highest similarity. The
		// counter only advances when the cleaned name differs from the previous one, so different
		// strengths of one drug count once and are all returned.
		int drugIndex = sortedDrugList.size() - 1;
		String lastDrugName = "";
		String nextDrugName;
		int drugCounter = 0;
		// The loop ends at the first drug, so a list with too few names comes back whole.
		while (drugCounter < numberOfDrugs && drugIndex >= 0) {
			nextDrugName = cleanDrugName(sortedDrugList.get(drugIndex)
					.getName());
			similarDrugs.add(sortedDrugList.get(drugIndex));
			if (!lastDrugName.equals(nextDrugName)) {
				drugCounter++;
			}
			lastDrugName = nextDrugName;
			drugIndex--;
		}
		return similarDrugs;
	}


	// The quick sort function to sort the AI list according to similarity, from
	// low to high
	List<AI> qsAIList;
	AI tempAI;
	public List<AI> sortAIsBySimilarity(List<AI> AIList) {
		qsAIList = AIList;
		number = qsAIList.size();
		quicksortAIs(0, number - 1);
		return qsAIList;
	}
	private void quicksortAIs(int low, int high) {
		int i = low;
		int j = high;
		double pivot = qsAIList.get((high - low) / 2 + low).getSimilarity();
		// Divide into two arrays
		while (i <= j) {
			while (qsAIList.get(i).getSimilarity() < pivot) {
				i++;
			}
			while (qsAIList.get(j).getSimilarity() > pivot) {
				j--;
			}
			if (i <= j) {
				exchangeAIs(i, j);
				// Move to next elements
				i++;
				j--;
			}
		}
		// Recursive call
		if (low < j) {
			quicksortAIs(low, j);
		}
		if (i < high) {
			quicksortAIs(i, high);
		}
	}

	private void exchangeAIs(int i, int j) {
		tempAI = qsAIList.get(i);
		qsAIList.set(i, qsAIList.get(j));
		qsAIList.set(j, tempAI);
	}

	public List<AI> getMostSimilarAIs(int numberOfDrugs, List<AI> AIList) {
		List<AI> sortedAIList = sortAIsBySimilarity(AIList);
		List<AI> similarAIs = new ArrayList<AI>();
		int AIIndex = sortedAIList.size() - 1;
		String lastAIName = "";
		// Unlike drugs, AI names are compared as they are, without cleanDrugName.
		String nextAIName;
		int AICounter = 0;
		while (AICounter < numberOfDrugs && AIIndex >= 0) {
			nextAIName = sortedAIList
					.get(AIIndex).getName();
			similarAIs.add(sortedAIList.get(AIIndex));
			if (!lastAIName.equals(nextAIName)) {
				AICounter++;
			}
			lastAIName = nextAIName;
			AIIndex--;
		}
		return similarAIs;
	}
}
