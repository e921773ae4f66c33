package welvivex.apps.easydrugs.managers;

public class DBConstants 
{
	// Database details
	public static final String DB_DBName = "EasyDrugs021118.sqlite";	
	/**
	 * Names of the current and previous bundled database files.
	 */
	public static final String DB_PreviousDBName = "EasyDrugs150418.sqlite";
	public static final int DB_DBVersion = 1;
	
	// AI Table name
	public static final String DBTblNm_AI = "ActiveIngredient";
	
	// Company Table name
	public static final String DBTblNm_Company = "Company";
		
	// Category Table name
	public static final String DBTblNm_Category = "Category";
	
	// Generic Column names
	public static final String DBclmnNm_Name = "Name";
	
	// Category Column names
	public static final String DBclmnNm_CategoryParentId = "Parent_id";
	
	// ORDER BY clause
	public static final String OrderBy_MedicinePrice = " ORDER BY Medicine.Price*1 ";
}
