/*
 * Runs a search screen for drugs or active ingredients and ties the premium features to in-app
 * billing. onCreate starts the billing helper asynchronously, then builds the views and fills the
 * autocomplete list from DataManager according to the search-type extra. Once setup succeeds, a
 * purchase-update receiver is registered and the inventory is queried; the inventory and purchase
 * listeners set mSubscribedToFullFeatures, which openRecentList and the smart-search branch of
 * executeSearch read before opening a list or showing the purchase alert. onDestroy unregisters
 * the receiver and nulls the helper, and every billing callback checks mHelper for null so that it
 * stops after that.
 */
package welvivex.apps.easydrugs.activities;

import Galtanex.IabBroadcastReceiver;
import Galtanex.IabHelper;
import Galtanex.IabResult;
import Galtanex.Inventory;
import Galtanex.Purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

public class SearchDrugs extends MasterActivity implements MasterInterface, IabBroadcastReceiver.IabBroadcastListener {

	static final String TAG = "EasyDrug";
	AutoCompleteTextView editSearch;
	TextView txtBtnSearch, txtSmartSearchDesc;
	EditText editSmartSearch;
	TextView txtBtnSmartSearch, txtRecent;
	/**
	 * Set to true only by the autocomplete item click, so that the IsSearch branch of
	 * executeSearch launches the ordinary search for that click; executeSearch resets it to false
	 * after launching.
	 */
	boolean IsSearch = false;

	// google store stuff
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Both product ids are sent with the inventory query at setup, and owning either one grants
	 * the full features in mGotInventoryListener.
	 */
	static final String easy_drug_subscription = "easy_drugs_egy_150_yearly_sub";
	static final String easy_drugs_one_time_purchase = "easy_drugs_one_time_purchase";
	/**
	 * Passed to the purchase flow; onActivityResult hands every result to mHelper, which decides
	 * whether the result belongs to the purchase.
	 */
	static final int RC_REQUEST = 10001; // (arbitrary) request code for the
											// purchase flow

	boolean mSubscribedToFullFeatures = false;
	// The helper object
	IabHelper mHelper;

	/**
	 * Recomputes the flag from scratch on each successful query, so a product no longer in the
	 * inventory turns the features off again.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				// mHelper is nulled in onDestroy, so a query that finishes after the activity is
				// destroyed does nothing.
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				Toast.makeText(SearchDrugs.this, result.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase subscriptionPurchase = inventory.getPurchase(easy_drug_subscription);
			Purchase oneTimePurchase = inventory.getPurchase(easy_drugs_one_time_purchase);

			// A product counts only when the inventory holds a purchase for it and that purchase
			// passes verifyDeveloperPayload.
			boolean mHasYearlySubscription = subscriptionPurchase != null && verifyDeveloperPayload(subscriptionPurchase);
			boolean mHasOneTimePayment = oneTimePurchase != null && verifyDeveloperPayload(oneTimePurchase);

			// Either product is enough: for example, a subscription with no one-time purchase
			// still gives true.
			mSubscribedToFullFeatures = mHasYearlySubscription || mHasOneTimePayment;
			Log.d(TAG, "User " + (mSubscribedToFullFeatures ? "HAS" : "DOES NOT HAVE") + " infinite Drugs subscription.");

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Only a completed purchase of the one-time product sets the flag here; for any other
		// product the flag changes only when the inventory is queried again, for example after
		// receivedBroadcast.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}
			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals(easy_drugs_one_time_purchase)) {
				mSubscribedToFullFeatures = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_search_drugs);

			// Billing setup runs asynchronously, so mSubscribedToFullFeatures stays false until
			// the inventory query returns, and gated actions show the purchase alert until then.
			StartSetupQuaryInventory();

			// initViews assigns the view fields that setFonts and initSearchViews use, so it has
			// to run before both.
			initViews();
			setFonts();

			if (onArabic()) {
				handleRTL();
			}

			initSearchViews();

			boolean purchaseMade = Home.mSubscribedToFullFeatures;

			// Both draws must fall below 0.5, so the invitation shows on about 0.5 × 0.5 = 25% of
			// creations.
			if (Math.random() < .5) {
				if (Math.random() < .5) {
					showFBInvitation();
				}
			}

		} catch (Exception e) {
			// Any exception during creation, including missing intent extras read in
			// initSearchViews, goes to the shared handler of MasterActivity.
			super.handleExcepion(e);
		}

	}

	public void StartSetupQuaryInventory() {
		String base64EncodedPublicKey = getString(R.string.LICENSE_KEY);
		Log.d(TAG, "Creating IAB helper.");
		// The license key comes from a string resource and is given to the helper at construction,
		// before setup starts.
		mHelper = new IabHelper(SearchDrugs.this, base64EncodedPublicKey);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On a failed setup no receiver is registered and no inventory query runs, so
				// mBroadcastReceiver stays null and onDestroy skips the unregister.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(SearchDrugs.this, result.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}

				// IAB is set up. Register for broadcasts about updated
				// purchases before querying the inventory.
				mBroadcastReceiver = new IabBroadcastReceiver(SearchDrugs.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);

				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(easy_drug_subscription);
				additionalSkuList.add(easy_drugs_one_time_purchase);

				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(false, additionalSkuList, mGotInventoryListener);

				} catch (Exception e) {
					// The exception is caught here so that a query refused by the helper shows a
					// toast and leaves the flag unchanged.
					Toast.makeText(SearchDrugs.this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
		});

	}

	/* Verifies the developer payload of a purchase; every payload is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}

		// very important:
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			// Nulling after dispose is what makes the pending billing callbacks return early.
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// After onDestroy there is no helper left to pass the result to.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * The dialog is cancelable and has only a positive button, so back or an outside tap dismisses
	 * it without starting a purchase.
	 */
	public void openSubscriptionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchDrugs.this);
		builder.setMessage(getString(R.string.onetime_purchase_alert_msg)).setCancelable(true)
				.setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {

							List<String> skuList = new ArrayList<String>();
							skuList.add(easy_drugs_one_time_purchase);

							String payload = "buyer@mail.example";
							String sku = easy_drugs_one_time_purchase;
							// The result comes back through onActivityResult with RC_REQUEST and
							// then reaches mPurchaseFinishedListener.
							mHelper.launchSubscriptionPurchaseFlow(SearchDrugs.this, sku, RC_REQUEST, mPurchaseFinishedListener, payload);

						} catch (Exception e) {
							Toast.makeText(SearchDrugs.this, "Error launching purchase flow. Another async operation in progress.",
									Toast.LENGTH_LONG).show();
							return;
						}

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void initViews() {
		super.initViews();
		// These fields are read by setFonts, initSearchViews and executeSearch.
		editSearch = (AutoCompleteTextView) findViewById(R.id.editSearch);
		txtBtnSearch = (TextView) findViewById(R.id.txtBtnSearch);

		txtSmartSearchDesc = (TextView) findViewById(R.id.txtSmartSearchDesc);
		editSmartSearch = (EditText) findViewById(R.id.editSmartSearch);
		// Attaches the one-time help dialog that opens when the smart-search field gains focus.
		editSmartSearch.setOnFocusChangeListener(editSmartSearchOnFocusChangeListener);
		txtBtnSmartSearch = (TextView) findViewById(R.id.txtBtnSmartSearch);
		txtRecent = (TextView) findViewById(R.id.txtRecent);
	}

	@Override
	public void setFonts() {
		super.setFonts();
		editSearch.setTypeface(typefaceRegularEn);
		txtBtnSearch.setTypeface(typefaceRegular);
		txtSmartSearchDesc.setTypeface(typefaceRegular);
		editSmartSearch.setTypeface(typefaceRegularEn);
		txtBtnSmartSearch.setTypeface(typefaceRegular);
		txtRecent.setTypeface(typefaceRegular);

	}

	public void initSearchViews() {
		// The starting intent must carry extras with INTENT_SEARCH_TYPE; if the value matches
		// neither type, the default title and hints stay.
		String source = getIntent().getExtras().getString(Constants.INTENT_SEARCH_TYPE);
		if (source.equals(Constants.INTENT_SEARCH_TYPE_DRUG)) {
			super.setScreenTitle(getString(R.string.search_drugs));
		} else if (source.equals(Constants.INTENT_SEARCH_TYPE_AI)) {
			super.setScreenTitle(getString(R.string.search_ai));
			editSearch.setHint(getString(R.string.type_ai_name_here_));
			editSmartSearch.setHint(getString(R.string.type_ai_name_here_));
		}

		initAutoComplete();
	}

	// this method init autoComplete group names
	private void initAutoComplete() {

		// Reads the same search-type extra again to choose which name list fills the autocomplete.
		String source = getIntent().getExtras().getString(Constants.INTENT_SEARCH_TYPE);
		DataManager dManager = new DataManager(SearchDrugs.this);
		List<String> termsToComplete = null;

		if (source.equals(Constants.INTENT_SEARCH_TYPE_DRUG)) {
			termsToComplete = dManager.getAllDrugNames();
		} else if (source.equals(Constants.INTENT_SEARCH_TYPE_AI)) {
			termsToComplete = dManager.getAllAINames();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, termsToComplete);
		editSearch.setAdapter(adapter);
		// Suggestions appear from the third typed character, matching the three-character minimum
		// in executeSearch; for example, "par" shows matches and "pa" does not.
		editSearch.setThreshold(3);

		editSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Must be set before the call so that executeSearch takes its IsSearch branch for
				// this click.
				IsSearch = true;
				executeSearch(view);

			}
		});

	}

	public void openRecentList(View view) {

		Intent searchIntent = null;
		// The search type picks the target list screen, just as it does in executeSearch.
		String source = getIntent().getExtras().getString(Constants.INTENT_SEARCH_TYPE);
		if (source.equals(Constants.INTENT_SEARCH_TYPE_DRUG)) {
			searchIntent = new Intent(SearchDrugs.this, DrugList.class);
		} else if (source.equals(Constants.INTENT_SEARCH_TYPE_AI)) {
			searchIntent = new Intent(SearchDrugs.this, AIList.class);
		}

		// The recent list is a gated feature: without the flag, the purchase alert opens instead.
		if (!mSubscribedToFullFeatures) {
			openSubscriptionAlert();

		} else {
			searchIntent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_RECENT);
			startActivity(searchIntent);
		}

	}

	public void executeSearch(View view) {
		try {

			String scientificName = "";
			// Only the smart-search button reads the second field; every other view, including an
			// autocomplete item, reads editSearch.
			if (view.getId() == R.id.rlBtnSmartSearch) {
				scientificName = String.valueOf(editSmartSearch.getText());
			} else {
				scientificName = String.valueOf(editSearch.getText());
			}

			// Whitespace does not count toward the minimum: "  ab " trims to 2 characters, so a
			// toast shows and nothing opens.
			if (scientificName.trim().length() < 3) {
				Toast.makeText(getApplicationContext(), getString(R.string.enter_3_chars_as_keyword), Toast.LENGTH_LONG).show();
				return;
			}

			Intent searchIntent = null;
			String source = getIntent().getExtras().getString(Constants.INTENT_SEARCH_TYPE);
			if (source.equals(Constants.INTENT_SEARCH_TYPE_DRUG)) {
				searchIntent = new Intent(SearchDrugs.this, DrugList.class);
			} else if (source.equals(Constants.INTENT_SEARCH_TYPE_AI)) {
				searchIntent = new Intent(SearchDrugs.this, AIList.class);
			}

			if (view.getId() == R.id.rlBtnSmartSearch) {
				searchIntent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_SMART_SEARCH);
			} else {
				searchIntent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_SEARCH);
			}

			// The three checks are independent, not else-if: a smart-search click launches through
			// this block only, an autocomplete click launches through IsSearch, and the plain
			// search button launches through the last block.
			if (view.getId() == R.id.rlBtnSmartSearch) {
				if (!mSubscribedToFullFeatures) {
					openSubscriptionAlert();

				} else {
					searchIntent.putExtra(Constants.INTENT_KEYWORD, scientificName);
					startActivity(searchIntent);
				}

			}

			if (IsSearch) {
				searchIntent.putExtra(Constants.INTENT_KEYWORD, scientificName);
				startActivity(searchIntent);
				IsSearch = false;

			}

			if (view.getId() == R.id.rlBtnSearch) {
				searchIntent.putExtra(Constants.INTENT_KEYWORD, scientificName);
				startActivity(searchIntent);

			}

		} catch (Exception e) {
			super.handleExcepion(e);
		}

	}// end of executeSearch() method

	/**
	 * The help dialog opens on each focus until the preference key exists; only the key's presence
	 * is checked, not its stored value.
	 */
	View.OnFocusChangeListener editSmartSearchOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean isFocused) {

			if (isFocused) {
				if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains(Constants.PREF_HELP_SMART_SEARCH)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(SearchDrugs.this);
					builder.setTitle(getString(R.string.smart_search));
					builder.setMessage(getString(R.string.aprox_search_detailed_desc));
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton(getString(R.string.don_t_show_again_), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putBoolean(Constants.PREF_HELP_SMART_SEARCH, true);
							// commit writes synchronously, so the next contains check already sees
							// the key.
							editor.commit();

						}
					});

					// OK only dismisses the dialog without saving, so the help shows again the
					// next time the field gains focus.
					builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					builder.show();

				}

			}

		}
	};

	@Override
	public void receivedBroadcast() {
		Log.d(TAG, "Received broadcast notification. Querying inventory.");

		try {
			// Called when the registered receiver fires; the receiver is created only after
			// mHelper, so the helper exists at this point.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception e) {
			Toast.makeText(SearchDrugs.this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void handleRTL() {

	}

}// end of class
