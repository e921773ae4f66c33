/*
 * Reads the app's SQLite drug database and turns its rows into Company, AI, Category and Drug
 * objects, plain name lists, or a string of drug ids. Each query method, once it reaches its
 * query, builds its own SQLiteHelper from DBConstants, opens it, runs one query, copies each
 * cursor row into a new object, and closes the cursor and then the helper before it returns, so no
 * connection is kept between calls. The drug lookups share one column layout (id, name, size, form
 * name, price) and map it the same way. getDrugActiveIngredients yields the ingredients with the
 * concentration and unit id that getDrugSimilars compares, and getDrugSimilars returns quoted ids
 * in the form that getDrugsWithIds places inside its IN clause.
 */
package welvivex.apps.easydrugs.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welvivex.apps.easydrugs.entities.AI;
import welvivex.apps.easydrugs.entities.Category;
import welvivex.apps.easydrugs.entities.Company;
import welvivex.apps.easydrugs.entities.Drug;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.SQLiteHelper;

public class DataManager {

	/**
	 * Used only to build a fresh SQLiteHelper for each query.
	 */
	private Context context;

	public DataManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads every Company row, sorted by name with COLLATE NOCASE so that upper and lower case
	 * letters sort together.
	 */
	public List<Company> getAllCompanies() {
		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<Company> companyList = new ArrayList<>();
		String orderBy = "Name COLLATE NOCASE";
		// Passing null as the column list selects all columns in table order, so the reads below
		// by position assume the id is column 0 and the name is column 1.
		Cursor cursor = mSqliteDatabase.query(DBConstants.DBTblNm_Company, null, null,
				null, null, null, orderBy);
		// On an empty result moveToFirst fails and the cursor counts as after the last row, so the
		// loop never runs and an empty list is returned; every loop in this class relies on this.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Company company = new Company();

			company.setId(cursor.getInt(0));
			company.setName(cursor.getString(1));
			companyList.add(company);

			cursor.moveToNext();
		}
		cursor.close();
		// The helper is closed only after the cursor, because the cursor reads from the database
		// this helper opened.
		mSqliteHelper.close();

		return companyList;

	}

	// This method returns all active ingredients
	public List<AI> getAllAIs() {
		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<AI> aiList = new ArrayList<>();
		String orderBy = "Name COLLATE NOCASE";
		// Same positional layout as companies: the ActiveIngredient table's column 0 is read as
		// the id and column 1 as the name.
		Cursor cursor = mSqliteDatabase.query(DBConstants.DBTblNm_AI, null,
				null, null, null, null, orderBy);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			AI ai = new AI();

			ai.setId(cursor.getInt(0));
			ai.setName(cursor.getString(1));
			aiList.add(ai);
			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();

		return aiList;
	}

	// This method returns all active ingredients that contain the paramter
	// inside their name
	public List<AI> searchAIs(String searchString) {
		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<AI> aiList = new ArrayList<>();
		String whereCondition = "Name LIKE ?";
		String orderBy = "Name COLLATE NOCASE";
		// The text is wrapped in % on both sides, so "cet" matches any name that contains it
		// anywhere; SQLite's LIKE ignores ASCII case by default, a % or _ in the input acts as a
		// wildcard, and an empty input becomes "%%", which matches every row whose name is not
		// NULL.
		Cursor cursor = mSqliteDatabase.query(DBConstants.DBTblNm_AI, null,
				whereCondition, new String[] { "%" + searchString + "%" },
				null, null, orderBy);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			AI ai = new AI();

			ai.setId(cursor.getInt(0));
			ai.setName(cursor.getString(1));
			aiList.add(ai);

			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();

		return aiList;
	}

	// This method gets all root categories. A root category has a 'NULL' or
	// empty String parent_id value.
	public List<Category> getParentCategories() {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();

		List<Category> categoryList = new ArrayList<>();
		// A root is matched by the literal text 'NULL' or by the empty string bound to the ?, so
		// these two stored values are the only forms this query treats as a root.
		String whereCondition = "Parent_id = 'NULL' OR Parent_id=?";
		String orderBy = "Name COLLATE NOCASE";

		Cursor cursor = mSqliteDatabase.query(DBConstants.DBTblNm_Category, null,
				whereCondition, new String[] { "" }, null, null, orderBy);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			Category category = new Category();

			// Category rows are read by position: id, parent id, then name.
			category.setId(cursor.getLong(0));
			category.setParentId(cursor.getLong(1));
			category.setName(cursor.getString(2));
			categoryList.add(category);
			cursor.moveToNext();
		}
		cursor.close();
		mSqliteHelper.close();

		return categoryList;
	}

	// This method gets direct subcategories of the parameter.
	public List<Category> getSubCategories(long parentId) {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();

		List<Category> categoryList = new ArrayList<>();

		String whereCondition = "Parent_id=?";
		String orderBy = "Name COLLATE NOCASE";
		// The id is bound as its decimal text, so 7 becomes "7". Only direct children come back;
		// deeper levels need another call with a child's id.
		Cursor cursor = mSqliteDatabase.query(DBConstants.DBTblNm_Category, null,
				whereCondition,
				new String[] { String.valueOf(parentId) }, null,

				null, orderBy);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			Category category = new Category();

			category.setId(cursor.getLong(0));
			category.setParentId(cursor.getLong(1));
			category.setName(cursor.getString(2));
			categoryList.add(category);
			cursor.moveToNext();
		}
		cursor.close();
		mSqliteHelper.close();

		return categoryList;
	}

	// This method returns all drugs that have at least one category, each once.
	public List<Drug> getAllDrugs() {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<Drug> drugsList = new ArrayList<>();

		// The INNER JOIN with Medicine_Category gives one row per drug and category pair, so a
		// drug in three categories would appear three times without DISTINCT, and a drug with no
		// category link is dropped. The LEFT OUTER JOIN keeps drugs whose Form_id matches no Form
		// row; their form name is then NULL.
		Cursor cursor = mSqliteDatabase
				.rawQuery(
						"SELECT DISTINCT Medicine._id, Medicine.Name, Medicine.Size, "
								+ "Form.Name, Medicine.Price "
								+ "FROM Medicine "
								+ "LEFT OUTER JOIN Form "
								+ "ON Medicine.Form_id = Form._id "
								+ "INNER JOIN Medicine_Category "
								+ "ON Medicine._id = Medicine_Category.Medicine_id "
								+ "ORDER BY Medicine.Name COLLATE NOCASE",
						null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Drug drug = new Drug();

			// Columns 0 to 4 follow the SELECT order: id, name, size, form name, price.
			drug.setId(cursor.getLong(0));
			drug.setName(cursor.getString(1));
			drug.setSize(cursor.getString(2));
			drug.setFormName(cursor.getString(3));
			drug.setPrice(cursor.getString(4));

			drugsList.add(drug);
			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();

		return drugsList;

	}

	// This method returns all drugs under the specified category
	public List<Drug> getDrugsByCategory(String categoryId) {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<Drug> drugsList = new ArrayList<>();

		// The category id sits in the ON clause of the INNER JOIN, so only links to that category
		// survive, and drugs without such a link are dropped. Results are sorted by drug name,
		// ignoring case.
		Cursor cursor = mSqliteDatabase
				.rawQuery(
						"SELECT Medicine._id, Medicine.Name, Medicine.Size, "
								+ "Form.Name, Medicine.Price "
								+ "FROM Medicine "
								+ "LEFT OUTER JOIN Form "
								+ "ON Medicine.Form_id = Form._id "
								+ "INNER JOIN Medicine_Category "
								+ "ON Medicine._id = Medicine_Category.Medicine_id "
								+ "AND Medicine_Category.Category_id = ? "
								+ "ORDER BY Medicine.Name COLLATE NOCASE",
						new String[] { String.valueOf(categoryId) });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {

			Drug drug = new Drug();
			drug.setId(cursor.getLong(0));
			drug.setName(cursor.getString(1));
			drug.setSize(cursor.getString(2));
			drug.setFormName(cursor.getString(3));
			drug.setPrice(cursor.getString(4));
			drugsList.add(drug);

			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();

		return drugsList;

	}

	// This method returns all drugs that contain the specified AI
	public List<Drug> getDrugsByAI(String aiId) {
		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<Drug> drugsList = new ArrayList<>();

		// The ingredient id works like the category filter above: the INNER JOIN keeps only drugs
		// that have a Medicine_ActiveIngredient link to that ingredient.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT Medicine._id, "
				+ "Medicine.Name, Medicine.Size, Form.Name, Medicine.Price "
				+ "FROM Medicine LEFT OUTER JOIN Form "
				+ "ON Medicine.Form_id = Form._id INNER JOIN "
				+ "Medicine_ActiveIngredient ON Medicine._id = "
				+ "Medicine_ActiveIngredient.Medicine_id AND "
				+ "Medicine_ActiveIngredient.ActiveIngredient_id = ? "
				+ "ORDER BY Medicine.Name COLLATE NOCASE",
				new String[] { String.valueOf(aiId) });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Drug drug = new Drug();
			drug.setId(cursor.getLong(0));
			drug.setName(cursor.getString(1));
			drug.setSize(cursor.getString(2));
			drug.setFormName(cursor.getString(3));
			drug.setPrice(cursor.getString(4));
			drugsList.add(drug);

			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();
		return drugsList;

	}

	// This method returns all drugs that are manufactured by the specified
	// company
	public List<Drug> getDrugsByCompany(String companyId) {
		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<Drug> drugsList = new ArrayList<Drug>();

		// The company is matched on Medicine.Company_id directly, with no join to the Company
		// table, so only the Form join can turn up a NULL column.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT Medicine._id, "
				+ "Medicine.Name, Medicine.Size, Form.Name, Medicine.Price "
				+ "FROM Medicine LEFT OUTER JOIN Form "
				+ "ON Medicine.Form_id = Form._id "
				+ "WHERE Medicine.Company_id = ? "
				+ "ORDER BY Medicine.Name COLLATE NOCASE",
				new String[] { String.valueOf(companyId) });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Drug drug = new Drug();
			drug.setId(cursor.getLong(0));
			drug.setName(cursor.getString(1));
			drug.setSize(cursor.getString(2));
			drug.setFormName(cursor.getString(3));
			drug.setPrice(cursor.getString(4));
			drugsList.add(drug);

			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();
		return drugsList;

	}

	// This method returns all drugs that their name contains the specified text
	public List<Drug> searchDrugs(String searchString) {
		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<Drug> DrugsList = new ArrayList<>();

		// The name match is the same pattern as in searchAIs: %text%, case-insensitive for ASCII.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT Medicine._id, "
				+ "Medicine.Name, Medicine.Size, Form.Name, Medicine.Price "
				+ "FROM Medicine LEFT OUTER JOIN Form "
				+ "ON Medicine.Form_id = Form._id "
				+ "WHERE Medicine.Name LIKE ? "
				+ "ORDER BY Medicine.Name COLLATE NOCASE",
				new String[] { "%" + searchString + "%" });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Drug drug = new Drug();
			drug.setId(cursor.getLong(0));
			drug.setName(cursor.getString(1));
			drug.setSize(cursor.getString(2));
			drug.setFormName(cursor.getString(3));
			drug.setPrice(cursor.getString(4));
			DrugsList.add(drug);
			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();
		return DrugsList;

	}

	// This method takes a list of drug ids and returns the drugs that are in
	// that list. A non-empty second parameter is appended to the query.
	public List<Drug> getDrugsWithIds(String drugIds, String searchString) {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();

		List<Drug> drugsList = new ArrayList<Drug>();

		// drugIds is placed as is between the parentheses of IN, so it must already be a
		// comma-separated list, such as the "'12','40'" string that getDrugSimilars returns.
		String selectQuery = "SELECT Medicine._id, Medicine.Name, "
				+ "Medicine.Size, Form.Name, Medicine.Price "
				+ "FROM Medicine LEFT OUTER JOIN Form "
				+ "ON Medicine.Form_id = Form._id "
				+ "WHERE Medicine._id IN (" + drugIds + ")";

		// searchString must not be null, because equals is called on it; "" means no suffix. Any
		// other value is appended straight after the closing parenthesis with no space added, so
		// it must begin with one, for example " ORDER BY ...".
		if (!searchString.equals("")) {

			selectQuery = selectQuery + searchString;
		}

		// No arguments are bound, and the base query has no ORDER BY, so the row order is left to
		// SQLite unless the suffix sets one.
		Cursor cursor = mSqliteDatabase.rawQuery(selectQuery, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			Drug drug = new Drug();

			drug.setId(cursor.getLong(0));
			drug.setName(cursor.getString(1));
			drug.setSize(cursor.getString(2));
			drug.setFormName(cursor.getString(3));
			drug.setPrice(cursor.getString(4));
			drugsList.add(drug);
			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();
		return drugsList;

	}

	// This method returns the active ingredients inside the specified drug.
	public List<AI> getDrugActiveIngredients(String medId) {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<AI> drugActiveIngredientsList = new ArrayList<AI>();

		// The concentration and unit id come from the Medicine_ActiveIngredient link of this drug.
		// The unit name comes from a LEFT OUTER JOIN, so it is NULL when Unit_id matches no unit
		// row, while the unit id is still read as a string. The id, concentration and unit id are
		// the three values that getDrugSimilars compares.
		Cursor cursor = mSqliteDatabase
				.rawQuery(
						"SELECT AI._id, AI.Name, MAI.Concentration, "
								+ "MAIU.Name, MAI.Unit_id "
								+ "FROM ActiveIngredient AI "
								+ "INNER JOIN Medicine_ActiveIngredient MAI ON "
								+ "AI._id = MAI.ActiveIngredient_id "
								+ "AND MAI.Medicine_id = ? "
								+ "LEFT OUTER JOIN Medicine_ActiveIngredient_Unit "
								+ "MAIU ON MAI.Unit_id = MAIU ._id "
								+ "ORDER BY AI.Name COLLATE NOCASE",
						new String[] { String.valueOf(medId) });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			AI ai = new AI();
			ai.setId(cursor.getLong(0));
			ai.setName(cursor.getString(1));
			ai.setConcentration(cursor.getString(2));
			ai.setUnit(cursor.getString(3));
			ai.setUnit_id(cursor.getString(4));

			drugActiveIngredientsList.add(ai);
			cursor.moveToNext();
		}

		cursor.close();
		mSqliteHelper.close();

		return drugActiveIngredientsList;
	}

	// This method returns all the categories that contain the specified drug.
	public List<Category> getDrugCategories(String medId) {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<Category> categoryList = new ArrayList<>();

		// Only the id and name are selected, so each returned Category keeps whatever parent id
		// the Category class sets by default.
		Cursor cursor = mSqliteDatabase
				.rawQuery(
						"SELECT Category._id, Category.Name  "
								+ "From Category INNER JOIN Medicine_Category "
								+ "ON Category._id = Medicine_Category.Category_id "
								+ "AND Medicine_Category.Medicine_id = ? "
								+ "ORDER BY Category.Name COLLATE NOCASE",
						new String[] { String.valueOf(medId) });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {

			Category category = new Category();

			category.setId(cursor.getLong(0));
			category.setName(cursor.getString(1));
			categoryList.add(category);

			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();

		return categoryList;

	}

	// This method returns the company that manufactures the drug with the
	// specified id, or null if there is none
	public Company getDrugCompany(String medId) {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		Company company = null;
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT Company._id, "
				+ "Company.Name FROM Medicine "
				+ "INNER JOIN Company ON Medicine.Company_id = "
				+ "Company._id AND Medicine._id = ?",
				new String[] { String.valueOf(medId) });

		// No row comes back when the drug id is unknown or its Company_id matches no company; in
		// that case null is returned. Only the first row is read.
		if (cursor.moveToFirst()) {
			company = new Company();
			company.setId(cursor.getLong(0));
			company.setName(cursor.getString(1));
		}

		cursor.close();
		mSqliteHelper.close();

		return company;
	}

	// This method returns the full info of the drug with the specified id.
	public Drug getDrug(String medId) {
		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);

		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		Drug drug = null;
		// This is the only query that also reads Form._id, as column 3, which moves the form name
		// and price to columns 4 and 5.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT Medicine._id, "
				+ "Medicine.Name, Medicine.Size, Form._id, Form.Name, "
				+ "Medicine.Price FROM Medicine LEFT OUTER JOIN Form "
				+ "ON Medicine.Form_id = Form._id "
				+ "WHERE Medicine._id = ? "
				+ "ORDER BY Medicine.Name COLLATE NOCASE",
				new String[] { String.valueOf(medId) });

		// null is returned when no Medicine row has this id; if there are several rows, only the
		// first is used.
		if (cursor.moveToFirst()) {
			drug = new Drug();
			drug.setId(cursor.getLong(0));
			drug.setName(cursor.getString(1));
			drug.setSize(cursor.getString(2));
			drug.setFormId(cursor.getString(3));
			drug.setFormName(cursor.getString(4));
			drug.setPrice(cursor.getString(5));
		}

		cursor.close();
		mSqliteHelper.close();

		return drug;
	}

	// This method returns the names of all drugs in the database
	public List<String> getAllDrugNames() {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<String> drugNamesList = new ArrayList<String>();

		// Reads every Medicine row, unlike getAllDrugs, which drops drugs without a category.
		// Duplicate names are kept.
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT Medicine.Name "
				+ "FROM Medicine ORDER BY Medicine.Name COLLATE NOCASE", null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			drugNamesList.add(cursor.getString(0));
			cursor.moveToNext();

		}
		cursor.close();
		mSqliteHelper.close();
		return drugNamesList;

	}

	// This method returns the names of all active ingredients in the database.
	public List<String> getAllAINames() {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		List<String> aiNamesList = new ArrayList<String>();

		Cursor cursor = mSqliteDatabase.rawQuery("SELECT "
				+ "ActiveIngredient.Name FROM ActiveIngredient "
				+ "ORDER BY ActiveIngredient.Name COLLATE NOCASE", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			aiNamesList.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		mSqliteHelper.close();
		return aiNamesList;
	}

	// This method returns the id and name of the AI with the specified id.
	public AI getAI(String aiId) {

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();
		AI ai = null;
		Cursor cursor = mSqliteDatabase.rawQuery("SELECT "
				+ "ActiveIngredient._id, ActiveIngredient.Name "
				+ "FROM ActiveIngredient WHERE "
				+ "ActiveIngredient._id=? "
				+ "ORDER BY ActiveIngredient.Name COLLATE NOCASE",
				new String[] { String.valueOf(aiId) });

		// Returns null when the id matches no ActiveIngredient row.
		if (cursor.moveToFirst()) {
			ai = new AI();
			ai.setId(cursor.getLong(0));
			ai.setName(cursor.getString(1));

		}
		cursor.close();
		mSqliteHelper.close();

		return ai;
	}

	// This method returns the ids of the drugs similar to a drug (same form and
	// same AIs with the same concentrations and units) as a comma separated
	// list of quoted ids, ordered by price.
	public String getDrugSimilars(String medId, String formId,
			List<AI> AIsList) {

		// An empty ingredient list returns "" before the database is opened, which is the same
		// result the caller gets when nothing matches.
		if (AIsList.size() == 0) {
			return "";
		}

		// Each ingredient becomes one test that requires its id, concentration and unit id all to
		// be equal. The tests are joined with OR, so a link row passes if it equals any one of
		// them.
		String wherecondition = "(MAI.ActiveIngredient_id = '"
				+ AIsList.get(0).getId() + "' AND MAI.Concentration = '"
				+ AIsList.get(0).getConcentration() + "' AND MAI.Unit_id = '"
				+ AIsList.get(0).getUnit_id() + "')";
		if (AIsList.size() > 1) {
			for (int i = 1; i < AIsList.size(); i++) {
				wherecondition += "\tOR\t(MAI.ActiveIngredient_id = '"
						+ AIsList.get(i).getId() + "' AND MAI.Concentration = '"
						+ AIsList.get(i).getConcentration()
						+ "' AND MAI.Unit_id = '"
						+ AIsList.get(i).getUnit_id() + "')";
			}
		}

		SQLiteHelper mSqliteHelper = new SQLiteHelper(context, DBConstants.DB_DBName, DBConstants.DB_DBVersion);
		SQLiteDatabase mSqliteDatabase = mSqliteHelper.open();

		String similars = "";

		// The query keeps link rows of other drugs (id != medId) with the same form that match one
		// of the ingredient tests. The subquery then requires the candidate to have exactly as
		// many ingredients in total as the list, and the HAVING clause requires that many matched
		// rows. Example with A 500 mg and B 10 mg: a candidate with A 500 mg and B 10 mg matches 2
		// rows out of 2 and is kept; a candidate with only A has 1 ingredient in total; one with
		// A, B and C has 3; and one with B at 20 mg matches just 1 row. Those three are dropped.
		Cursor cursor = mSqliteDatabase.rawQuery(
				"\tSELECT COUNT(MAI.Medicine_id), MAI.Medicine_id"
						+ "\t\tFROM Medicine_ActiveIngredient MAI\t\tINNER JOIN"
						+ "\tMedicine MED\t\tON\tMAI.Medicine_id = MED._id"
						+ "\t\tWHERE MAI.Medicine_id != '" + medId
						+ "'\t\tAND MED.Form_id = '" + formId
						+ "'\t\tAND (" + wherecondition
						+ ")\t   AND ((SELECT COUNT(ActiveIngredient_id) "
						+ "FROM Medicine_ActiveIngredient "
						+ "WHERE Medicine_id = MAI.Medicine_id) = "
						+ AIsList.size()
						+ ") \tGROUP BY MAI.Medicine_id"
						+ "\t\tHAVING COUNT(MAI.Medicine_id) = "
						+ AIsList.size()
						+ "\tORDER BY MED.Price*1\t\t", null);

		// Rows come back cheapest first because of ORDER BY MED.Price*1: multiplying the price
		// text by 1 makes the comparison numeric, so 20 sorts before 100. The returned string
		// keeps that order.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// Each id is quoted and followed by a comma, so ids 12 and 40 give "'12','40',".
			similars += "'" + cursor.getString(1) + "',";

			cursor.moveToNext();

		}

		// Removes the trailing comma, giving "'12','40'". When nothing was found the string stays
		// "".
		if (similars.length() > 0) {
			similars = similars.substring(0, similars.length() - 1);
		}

		cursor.close();
		mSqliteHelper.close();
		return similars;
	}

}
