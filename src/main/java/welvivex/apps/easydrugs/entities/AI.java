package welvivex.apps.easydrugs.entities;

/**
 * An active ingredient; inside a drug it also carries its concentration and unit. The favourite
 * and recent lists find it by its declared "id" field.
 */
public class AI {

	/**
	 * Keep this field named id: the favourite and recent lists look an ingredient up by that
	 * declared name.
	 */
	long id;
	String name;
	String concentration;
	String unit;
	/**
	 * Kept as text like unit, unlike the numeric id above.
	 */
	String unit_id;
	float similarity;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getConcentration() { return concentration; }
	public void setConcentration(String concentration) { this.concentration = concentration; }

	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }

	public String getUnit_id() { return unit_id; }
	public void setUnit_id(String unit_id) { this.unit_id = unit_id; }

	public float getSimilarity() { return similarity; }
	public void setSimilarity(float similarity) { this.similarity = similarity; }
}
