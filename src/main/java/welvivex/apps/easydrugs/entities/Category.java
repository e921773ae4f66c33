package welvivex.apps.easydrugs.entities;

/**
 * A drug category; a root category has no parent. Id -1 marks CategoryList's placeholder rows.
 */
public class Category {

	/**
	 * Ids of real categories must never be -1, since -1 marks the placeholder rows.
	 */
	long id;
	long parentId;
	String name;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }

	public void setParentId(long parentId) { this.parentId = parentId; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
