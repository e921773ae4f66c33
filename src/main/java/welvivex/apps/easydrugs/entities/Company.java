/*
 * Holds a drug maker's id and name, with plain getters and setters.
 */
package welvivex.apps.easydrugs.entities;

/**
 * A company that makes drugs.
 */
public class Company {

	long id;
	String name;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
