/*
 * Shows a list of drugs picked by the list type in the launching intent, and opens a details
 * screen when a row is tapped. onCreate builds the views, then either rebinds a result saved in
 * the instance state or calls getResult, which fills the list from DataManager or
 * CustomListManager. For the smart search type, getResult instead starts a background task that
 * scores every drug name against the keyword, then binds the drugs getMostSimilarDrugs picks. The
 * field result is the shared state: getResult and the task write it, onSaveInstanceState saves it,
 * and bindResult shows it.
 */
package welvivex.apps.easydrugs.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.adapters.DrugAdapter;
import welvivex.apps.easydrugs.entities.Drug;
import welvivex.apps.easydrugs.managers.CustomListManager;
import welvivex.apps.easydrugs.managers.DBConstants;
import welvivex.apps.easydrugs.managers.DataManager;
import welvivex.apps.easydrugs.managers.SmartSearchHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

/**
 * initViews and setFonts call their superclass versions before touching this screen's own views.
 */
public class DrugList
		extends MasterActivity
		implements MasterInterface
{

	/*region VARIABLES*/
	// UI
	ListView lvDrugs;
	/**
	 * Its text is set only when there is nothing to show, to the no-results message.
	 */
	TextView txtScreenSummary;
	// Values
	List<Drug> result = null;
	// Misc
	private ProgressDialog progressDialog;
	/**
	 * Stays null unless a smart search was started, so onDestroy has something to cancel only in
	 * that case.
	 */
	GetDrugsWithSimilarNameAsync getDrugsWithSimilarNameAsync;
	/*endregion*/

	/*region onCreate*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any exception during setup, including a missing list type extra in getResult, ends up in
		// handleExcepion.
		try
		{
			super.onCreate(savedInstanceState);

			// Views
			setContentView(R.layout.activity_drug_list);
			// Must run before setFonts and handleRTL, which both use txtScreenSummary and would
			// throw on a null view.
			initViews();

			// Fonts
			setFonts();

			// RTL
			if(onArabic())
				handleRTL();

			// Set activity title
			super.setScreenTitle(getString(R.string.products));

			// Restore instance
			if(savedInstanceState != null && savedInstanceState.containsKey(Constants.STATE_RESULT))
			{
				// Only a non-null result is ever saved, so a restored list skips the query
				// entirely.
				result = savedInstanceState.getParcelableArrayList(Constants.STATE_RESULT);
				bindResult();
			}
			else
			{
				// Get result: on a first start, or when no result was saved, as when the smart
				// search was still running.
				getResult();
			}

			// Subscription
			boolean subscribed = Home.mSubscribedToFullFeatures;
		}
		catch(Exception ex)
		{
			super.handleExcepion(ex);
		}
	}

	/*endregion*/


	/*region Orientation*/

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Call the superclass so it can save the view hierarchy state

		super.onSaveInstanceState(savedInstanceState);

		// Save the current result
		if(result != null)
			savedInstanceState.putParcelableArrayList(Constants.STATE_RESULT, (ArrayList<Drug>) result);

	}

	/**
	 * cancel(false) does not interrupt doInBackground, but AsyncTask then skips onPostExecute, so
	 * a finished search never binds into a destroyed screen.
	 */
	@Override
	protected void onDestroy()
	{
		// A search still running belongs to this screen: it stops, and its dialog goes with it.
		if(getDrugsWithSimilarNameAsync != null)
			getDrugsWithSimilarNameAsync.cancel(false);
		// Dismissing here keeps a dialog from outliving its activity window.
		if(progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	//endregion

	/*region initViews & setFonts*/
	@Override
	public void initViews()
	{

		super.initViews();

		// List view
		lvDrugs = (ListView) findViewById(R.id.lvDrugs);
		// Only the listener is guarded; getResult and bindResult call lvDrugs.setAdapter without a
		// null check.
		if(lvDrugs != null)
		{
			lvDrugs.setOnItemClickListener(onlvDrugsListItemClickListener);
		}

		// Textviews
		txtScreenSummary = (TextView) findViewById(R.id.txtScreenSummary);
	}

	@Override
	public void setFonts()
	{
		super.setFonts();

		// txtScreenSummary
		txtScreenSummary.setTypeface(typefaceRegular);
	}
	//endregion

	/*region getResult*/
	private void getResult()
	{
		DataManager dataManager = new DataManager(this);

		// Each branch below may set result; a list type matching none of them leaves result null
		// and ends in the no-results message.
		String listType = getIntent().getExtras().getString(Constants.INTENT_DRUG_LIST_TYPE);

		if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_COMPANY))
		{
			String what = getIntent().getExtras().getString(Constants.INTENT_COMPANY);

			// A missing or blank company leaves result null, which shows the no-results message.
			if(what != null && what.trim().length() > 0)
			{
				try
				{
					result = dataManager.getDrugsByCompany(what);
				}
				catch(Exception exception)
				{
					// Query failures are only printed; result stays null and the screen reports no
					// results.
					System.out.println(exception.getMessage());
				}
			}

		}
		else if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_AI))
		{
			String what = getIntent().getExtras().getString(Constants.INTENT_AI_ID);

			if(what != null && what.trim().length() > 0)
			{
				try
				{
					result = dataManager.getDrugsByAI(what);
				}
				catch(Exception exception)
				{
					System.out.println(exception.getMessage());
				}
			}

		}
		else if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_CATEGORY))
		{
			String what = getIntent().getExtras().getString(Constants.INTENT_CATEGORY);

			if(what != null && what.trim().length() > 0)
			{
				try
				{
					result = dataManager.getDrugsByCategory(what);
				}
				catch(Exception exception)
				{
					System.out.println(exception.getMessage());
				}
			}
		}
		else if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SEARCH))
		{
			String what = getIntent().getExtras().getString(Constants.INTENT_KEYWORD);

			if(what != null && what.trim().length() > 0)
			{
				try
				{
					result = dataManager.searchDrugs(what);

				}
				catch(Exception exception)
				{
					System.out.println(exception.getMessage());
				}
			}
		}
		else if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SMART_SEARCH))
		{

			String what = getIntent().getExtras().getString(Constants.INTENT_KEYWORD);

			if(what != null && what.trim().length() > 0)
			{
				try
				{
					getDrugsWithSimilarNameAsync = new GetDrugsWithSimilarNameAsync();
					getDrugsWithSimilarNameAsync.execute(what);
					// Returning skips the binding below, since the task binds its own result in
					// onPostExecute; if execute throws, control falls through with result null.
					return;
				}
				catch(Exception exception)
				{
					System.out.println(exception.getMessage());
				}
			}
		}
		else if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_FAVORITES))
		{
			try
			{
				TypeToken<List<Drug>> typeToken = new TypeToken<List<Drug>>()
				{
				};
				// The anonymous TypeToken subclass keeps the generic List<Drug> type, which Gson
				// needs to rebuild the stored list.
				this.result = new CustomListManager<>(typeToken, CustomListManager.LISTNAME_FAVORITE_DRUGS, this).getList();
			}
			catch(Exception ex)
			{
				// Handle exception
				this.handleExcepion(ex);
			}
		}
		else if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_RECENT))
		{
			try
			{
				TypeToken<List<Drug>> typeToken = new TypeToken<List<Drug>>()
				{
				};
				this.result = new CustomListManager<>(typeToken, CustomListManager.LISTNAME_RECENT_DRUGS, this).getList();
			}
			catch(Exception ex)
			{
				// Handle exception
				this.handleExcepion(ex);
			}
		}
		else if(listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SIMILAR))
		{
			// Unlike the other branches, this one does not check the ids for null or blank before
			// querying.
			String what = getIntent().getExtras().getString(Constants.SIMILAR_DRUG_IDS);
			try
			{
				result = dataManager.getDrugsWithIds(what, DBConstants.OrderBy_MedicinePrice);

			}
			catch(Exception exception)
			{
				System.out.println(exception.getMessage());
			}

		}

		// An empty list still gets an adapter, so the list is cleared and the no-results message
		// is shown as well.
		if(result != null)
		{

			DrugAdapter adapter = new DrugAdapter(this, result);

			lvDrugs.setAdapter(adapter);

			if(result.size() == 0)
				informNoResult();

		}
		else
		{
			informNoResult();
		}

	}

	/**
	 * Shows result as it stands, and is used after a restore and when the smart search finishes.
	 */
	public void bindResult()
	{

		if(result != null)
		{

			DrugAdapter adapter = new DrugAdapter(this, result);

			lvDrugs.setAdapter(adapter);

			if(result.size() == 0)
				informNoResult();

		}
		else
		{
			informNoResult();
		}

	}

	/**
	 * Nothing resets this text, so it stays for the life of the screen.
	 */
	public void informNoResult()
	{
		txtScreenSummary.setText(getString(R.string.no_results_to_display));
	}

	//endregion

	/*region lvDrugsListItemClickListener*/

	AdapterView.OnItemClickListener onlvDrugsListItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		{
			try
			{

				// Pass selected drug ID
				Intent intent = new Intent(DrugList.this, DrugDetails.class);
				// Each row item is a Drug because the adapter is always built from the Drug list;
				// its id travels as a string extra.
				String drugId = String.valueOf(((Drug) parent.getItemAtPosition(position)).getId());
				intent.putExtra(Constants.INTENT_DRUG_ID, drugId);
				startActivity(intent);
			}
			catch(Exception ex)
			{
				DrugList.this.handleExcepion(ex);
			}
		}
	};

	//endregion

	/*region handleRTL*/

	@Override
	public void handleRTL()
	{
		// Arabic
		RTLHelper.maketxtRTL(txtScreenSummary);

	}
	// endregion

	//region GetDrugsWithSimilarNameAsync
	public class GetDrugsWithSimilarNameAsync
			extends AsyncTask<String, Integer, List<Drug>>
	{

		/**
		 * allDrugs is kept in a field so onProgressUpdate can size the progress bar to the number
		 * of drugs.
		 */
		List<Drug> allDrugs;
		String drugName;
		int index;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// A non-cancelable dialog keeps the user on this screen while all drugs are being
			// loaded.
			progressDialog = new ProgressDialog(DrugList.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.getting_all_available_items_));
			progressDialog.show();

		}

		@Override
		protected List<Drug> doInBackground(String... keywords)
		{
			try
			{
				// Get All Drugs
				DataManager dm = new DataManager(DrugList.this);
				allDrugs = dm.getAllDrugs();
				// Progress code 0 tells the UI thread that loading is done and scoring begins;
				// code 2 marks the final selection step.
				publishProgress(0, 0);

				// Get Most Similar Drugs
				SmartSearchHelper smartSearchHelper = new SmartSearchHelper();

				for(index = 0; index < allDrugs.size(); index++)
				{

					// Clean each drug name from numbers and other elements
					// Each name is cleaned first so that numbers and other elements do not distort
					// the fuzzy comparison.
					drugName = smartSearchHelper.cleanDrugName(allDrugs.get(index).getName());

					// Compare the similarity to passed drug name and add similarity value to its object
					allDrugs.get(index).setSimilarity(smartSearchHelper.fuzzyCompareStrings(keywords[0], drugName));

					// Code 1 carries the number of drugs scored so far as the bar position, so for
					// 500 drugs the bar runs from 1 to 500.
					publishProgress(1, index + 1);
				}

				publishProgress(2, 0);

				// The scores set in the loop above are what this selection works from.
				return smartSearchHelper.getMostSimilarDrugs(10, allDrugs);

			}
			catch(Exception e)
			{
				e.printStackTrace();
				// A null result leads onPostExecute to bindResult, which shows the no-results
				// message.
				return null;

			}
		}

		@Override
		protected void onProgressUpdate(Integer... value)
		{
			// An update queued before the screen was destroyed shows no new dialog.
			if(isCancelled())
				return;
			// Code 0 swaps the plain loading dialog for a horizontal bar whose maximum is the drug
			// count, e.g. 500 for 500 drugs.
			if(value[0] == 0)
			{
				progressDialog.dismiss();

				progressDialog = new ProgressDialog(DrugList.this);
				progressDialog.setCancelable(false);
				// A null format hides the "current/max" count text next to the bar.
				progressDialog.setProgressNumberFormat(null);
				progressDialog.setMessage(getString(R.string.checking_similarities_));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(allDrugs.size());
				progressDialog.show();
			}
			else if(value[0] == 1) // Update progress meter
			{

				progressDialog.setProgress(value[1]);
			}
			else if(value[0] == 2)
			{ //choosing most similar

				// Code 2 replaces the bar with a plain dialog for the selection step.
				progressDialog.dismiss();

				progressDialog = new ProgressDialog(DrugList.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.choosing_most_similar_items_));
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(List<Drug> result)
		{
			// Runs only when the task was not cancelled, so the dialog still belongs to a live
			// screen.
			progressDialog.dismiss();

			DrugList.this.result = result;
			bindResult();
		}

	}

	//endregion


}
