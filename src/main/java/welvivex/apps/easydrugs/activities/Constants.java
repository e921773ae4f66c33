/*
 * String keys and values shared between screens: intent extra names, the drug-list type values
 * that tell a list screen which kind of list to build, a preference key, a saved-state key and a
 * flag name. Sender and receiver must use the same constant for a value to be found.
 */
package welvivex.apps.easydrugs.activities;

public class Constants {

	/**
	 * Extra name whose value is one of the INTENT_DRUG_LIST_TYPE_* strings below.
	 */
	public static final String INTENT_DRUG_LIST_TYPE="DRUG_LIST_TYPE";
	public static final String INTENT_DRUG_LIST_TYPE_SEARCH="DRUG_LIST_TYPE_SEARCH";
	public static final String INTENT_DRUG_LIST_TYPE_CATEGORY="DRUG_LIST_TYPE_CATEGORY";
	public static final String INTENT_DRUG_LIST_TYPE_COMPANY="DRUG_LIST_TYPE_COMPANY";
	public static final String INTENT_DRUG_LIST_TYPE_AI="DRUG_LIST_TYPE_AI";
	/**
	 * From here the values repeat the full constant name, unlike the shorter values above; each
	 * type value only needs to differ from the others.
	 */
	public static final String INTENT_DRUG_LIST_TYPE_RECENT="INTENT_DRUG_LIST_TYPE_RECENT";
	public static final String INTENT_DRUG_LIST_TYPE_FAVORITES="INTENT_DRUG_LIST_TYPE_FAVORITES";
	public static final String INTENT_DRUG_LIST_TYPE_SMART_SEARCH="INTENT_DRUG_LIST_TYPE_SMART_SEARCH";
	public static final String INTENT_DRUG_LIST_TYPE_SIMILAR="INTENT_DRUG_LIST_TYPE_SIMILAR";

	
	public static final String PREF_HELP_SMART_SEARCH="PREF_HELP_SMART_SEARCH";
	
	public static final String INTENT_CATEGORY="CATEGORY";
	public static final String INTENT_COMPANY="COMPANY";
	/**
	 * Extra naming the drug to show; read as a string, not a number.
	 */
	public static final String INTENT_DRUG_ID="INTENT_DRUG_ID";
	public static final String INTENT_AI_ID="INTENT_AI_ID";
	public static final String INTENT_KEYWORD="KEYWORD";
	public static final String INTENT_SEARCH_TYPE="SEARCH_TYPE";
	public static final String INTENT_SEARCH_TYPE_DRUG="SEARCH_TYPE_DRUG";
	public static final String INTENT_SEARCH_TYPE_AI="SEARCH_TYPE_AI";
	public static final String STATE_RESULT="STATE_RESULT";
	/**
	 * Extra carrying the string of similar-drug ids built by the details screen.
	 */
	public static final String SIMILAR_DRUG_IDS="SIMILAR_DRUG_IDS";
	public static final String INVITED_TO_FB="INVITED_TO_FB";
}
