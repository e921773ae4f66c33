package welvivex.apps.easydrugs.activities;

import Galtanex.IabBroadcastReceiver;
import Galtanex.IabHelper;
import Galtanex.IabResult;
import Galtanex.Inventory;
import Galtanex.Purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.entities.AI;
import welvivex.apps.easydrugs.managers.CustomListManager;
import welvivex.apps.easydrugs.managers.DataManager;
import welvivex.apps.easydrugs.managers.OnlineReferenceReturnData;
import welvivex.apps.easydrugs.managers.OnlineReferencesManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

public class AIDetails extends MasterActivity implements MasterInterface,
		IabBroadcastReceiver.IabBroadcastListener {

	TextView txtName,
			txtMedicineListLink, txtTitleExternalLinks, txtDrugsdotcom,
			txtMedscape;
	ImageView imgTitleExternalLinks,
			imgFavorite;
	AI ai;

	static final String TAG = "EasyDrug";

	private ProgressDialog prgDialog;
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog; it must stay distinct from
	 * other managed dialog ids.
	 */
	public static final int progress_bar_type = 12;

	// //////// In-App billing
	// The helper object
	IabHelper mHelper;
	// For broadcast, when purchase is done.
	IabBroadcastReceiver mBroadcastReceiver;

	static final String easy_drugs_one_time_purchase = "easy_drugs_one_time_purchase";
	static final String easy_drug_subscription = "easy_drugs_egy_150_yearly_sub";
	boolean mSubscribedToFullFeatures = false;

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// The purchase is read only after a successful result.
			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the one-time SKU sets the flag here. A subscription purchase leaves it
			// unchanged until an inventory query runs.
			if (purchase.getSku().equals(easy_drugs_one_time_purchase)) {
				// bought the Easy Drugs
				mSubscribedToFullFeatures = true;
			}

		}
	};

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The receiver is created only after setup succeeds. It stays null if setup failed or
		// never finished, and then nothing is unregistered.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			// removing the broadcasts
		}

		// very important:
		Log.d(TAG, "Destroying helper.");
		// The billing callbacks test for a null mHelper, so results arriving after destroy are
		// dropped.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	// The developer payload is read but not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 */

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ai_details);

			// Setup is asynchronous. mSubscribedToFullFeatures stays false until the inventory
			// query returns, so early taps show the subscription alert.
			StartSetupQuaryInventory();

			initViews();
			setFonts();
			if (onArabic())
				handleRTL();

			setScreenTitle(getString(R.string.details));

			populateAIDetails();

			boolean mSubscribedToFullFeatures = Home.mSubscribedToFullFeatures;

		} catch (Exception ex) {
			handleExcepion(ex);
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		this.txtName = (TextView) findViewById(R.id.txtName);
		this.txtMedicineListLink = (TextView) findViewById(R.id.txtMedicineListLink);
		this.txtTitleExternalLinks = (TextView) findViewById(R.id.txtTitleExternalLinks);
		this.txtDrugsdotcom = (TextView) findViewById(R.id.txtDrugsdotcom);
		this.txtMedscape = (TextView) findViewById(R.id.txtMedscape);
		this.imgTitleExternalLinks = (ImageView) findViewById(R.id.imgTitleExternalLinks);
		this.imgFavorite = (ImageView) findViewById(R.id.imgFavorite);

	}

	@Override
	public void setFonts() {
		super.setFonts();
		this.txtName.setTypeface(super.typefaceBoldEn);
		this.txtMedicineListLink.setTypeface(super.typefaceRegular);
		this.txtTitleExternalLinks.setTypeface(super.typefaceRegular);
		this.txtDrugsdotcom.setTypeface(super.typefaceRegularEn);
		this.txtMedscape.setTypeface(super.typefaceRegularEn);

	}

	private void populateAIDetails() {
		try {
			DataManager dataManager = new DataManager(this);

			// The launching intent must carry INTENT_AI_ID. Without extras this throws, and
			// handleExcepion takes the exception.
			String AIId = getIntent().getExtras().getString(
					Constants.INTENT_AI_ID);

			ai = dataManager.getAI(AIId);

			if (ai != null) {
				// Show the name of the active ingredient
				this.txtName.setText(ai.getName());
			}

			CustomListManager<AI> cListAIObj = new CustomListManager<AI>(
					new TypeToken<List<AI>>() {
					}, CustomListManager.LISTNAME_FAVORITE_AIS,
					getApplicationContext());

			if (cListAIObj.contains(ai))
				this.imgFavorite.setImageResource(R.drawable.star_filled_100);
			else
				this.imgFavorite.setImageResource(R.drawable.star_empty_100);

			// Add current AI to the recent AIs list
			CustomListManager<AI> cListRecentAIObj = new CustomListManager<AI>(
					new TypeToken<List<AI>>() {
					}, CustomListManager.LISTNAME_RECENT_AIS, this);
			// Removing first keeps a single entry per AI before it is added again.
			if (cListRecentAIObj.contains(ai))
				cListRecentAIObj.remove(ai);
			cListRecentAIObj.add(ai);

		} catch (Exception ex) {
			this.handleExcepion(ex);
		}

	}

	public void addRemoveFavorites(View v) {
		CustomListManager<AI> cListObj = new CustomListManager<AI>(
				new TypeToken<List<AI>>() {
				}, CustomListManager.LISTNAME_FAVORITE_AIS,
				getApplicationContext());
		// Toggles membership. The star icon and toast follow whichever branch ran.
		if (cListObj.contains(ai)) {
			cListObj.remove(ai);
			Toast.makeText(this,
					this.getString(R.string.removed_from_favorites),
					Toast.LENGTH_LONG).show();
			this.imgFavorite.setImageResource(R.drawable.star_empty_100);
		} else {
			cListObj.add(ai);
			Toast.makeText(this, this.getString(R.string.added_to_favorites),
					Toast.LENGTH_LONG).show();
			this.imgFavorite.setImageResource(R.drawable.star_filled_100);
		}
	}

	public void openDrugList(View v) {
		if (!mSubscribedToFullFeatures) {

			OpenSubscriptionAlert();

		} else {

			try {
				String AIId = getIntent().getExtras().getString(
						Constants.INTENT_AI_ID);

				Intent intent = new Intent(this, DrugList.class);
				intent.putExtra(
						Constants.INTENT_DRUG_LIST_TYPE,
						Constants.INTENT_DRUG_LIST_TYPE_AI);
				intent.putExtra(Constants.INTENT_AI_ID, AIId);
				startActivity(intent);
			} catch (Exception ex) {
				super.handleExcepion(ex);
			}

		}
	}

	public void openAIReference(View v) {
		// The clicked view's id picks the reference site in doInBackground. The name is lowercased
		// before the lookup.
		if (mSubscribedToFullFeatures)
			new GetAIOnlineReferenceLink().execute(
					String.valueOf(v.getId()),
					txtName.getText().toString().toLowerCase());
		else
			OpenSubscriptionAlert();
	}

	class GetAIOnlineReferenceLink extends
			AsyncTask<String, Integer, OnlineReferenceReturnData> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Show the please wait. dialog
				showDialog(progress_bar_type);
			} catch (Exception ex) {
				handleExcepion(ex);
			}
		}

		@Override
		protected OnlineReferenceReturnData doInBackground(String... args) {

			// Stays null when the view id matches neither reference row or the lookup throws.
			OnlineReferenceReturnData data = null;
			try {
				OnlineReferencesManager manager = new OnlineReferencesManager(
						getApplicationContext());
				// args[0] is the view id as a string and args[1] the lowercased name. Only
				// rlMedscape and rlDrugsdotcom produce a lookup.
				if (args[0].equals(String.valueOf(R.id.rlMedscape)))
					data = manager.getReferenceLink(args[1],
							"medscape");
				else if (args[0].equals(String.valueOf(R.id.rlDrugsdotcom)))
					data = manager.getReferenceLink(args[1],
							"drugs.com");
			} catch (Exception ex) {
				AIDetails.this.handleExcepion(ex);
			}
			return data;
		}

		@Override
		protected void onPostExecute(OnlineReferenceReturnData data) {

			try {
				// Dismiss the please wait dialog
				dismissDialog(progress_bar_type);
				if (data.Succeeded) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(data.referenceLink));
					startActivity(intent);
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							AIDetails.this);
					alertDialogBuilder.setTitle(getString(R.string.not_available));
					alertDialogBuilder.setMessage(data.errorMessage);
					alertDialogBuilder.setNeutralButton(
							getString(R.string.ok), null);
					alertDialogBuilder.show();
				}
			} catch (Exception ex) {
				AIDetails.this.handleExcepion(ex);
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// showDialog(progress_bar_type) lands here. The managed dialog is built on first use and
		// reused by later showDialog calls.
		case progress_bar_type:
			try {
				prgDialog = new ProgressDialog(this);
				prgDialog
						.setMessage(getString(R.string.obtaining_online_refrence_link_please_wait_));
				prgDialog.setIndeterminate(false);
				prgDialog.setCancelable(true);
				prgDialog.show();
				return prgDialog;
			} catch (Exception ex) {
				handleExcepion(ex);
			}
		// If building the progress dialog throws, control falls through to here and null is
		// returned.
		default:
			return null;
		}
	}

	@Override
	public void handleRTL() {
		RTLHelper.alignParentRight(this.imgTitleExternalLinks);
		RTLHelper.maketxtRTL(this.txtTitleExternalLinks);
		RTLHelper.toLeftOf(this.txtTitleExternalLinks,
				R.id.imgTitleExternalLinks);
	}

	public void StartSetupQuaryInventory() {
		// The license key is read from the string resources.
		String base64EncodedPublicKey = this.getString(R.string.LICENSE_KEY);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		// It also queries inventory info about the InAppBilling items and
		// subcriptions
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(AIDetails.this, result.getMessage(),
							Toast.LENGTH_LONG).show();
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Hooking up the Broadcast receiver so I can know if a purchase
				// has happened later.
				mBroadcastReceiver = new IabBroadcastReceiver(AIDetails.this);
				// Registered only after setup succeeded, so receivedBroadcast runs only while
				// mHelper has been set up.
				IntentFilter broadcastFilter = new IntentFilter(
						"com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				List<String> additionalSkuList = new ArrayList<String>();
				// Both SKUs are listed so the inventory reports the subscription and the one-time
				// item.
				additionalSkuList.add(easy_drug_subscription);
				additionalSkuList.add(easy_drugs_one_time_purchase);

				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					// false skips fetching SKU details; only ownership is needed here.
					mHelper.queryInventoryAsync(false, additionalSkuList,
							mGotInventoryListener);
				} catch (Exception ex) {
					Toast.makeText(
							AIDetails.this,
							"Error querying inventory. Another async operation in progress.",
							Toast.LENGTH_LONG).show();

				}
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Toast.makeText(AIDetails.this, result.getMessage(),
						Toast.LENGTH_LONG).show();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the subscription or the "one time purchase"?
			Purchase easysubscription = inventory
					.getPurchase(easy_drug_subscription);
			// Either owned item grants full features, with the subscription checked first. Owning
			// neither resets the flag to false on every successful query.
			Purchase onetimepurchase = inventory
					.getPurchase(easy_drugs_one_time_purchase);
			// bit ifs to make the statment readable
			if (easysubscription != null
					&& verifyDeveloperPayload(easysubscription))
				mSubscribedToFullFeatures = true;
			else if (onetimepurchase != null
					&& verifyDeveloperPayload(onetimepurchase))
				mSubscribedToFullFeatures = true;
			else
				mSubscribedToFullFeatures = false;

			Log.d(TAG, "User " + (mSubscribedToFullFeatures ? "HAS" : "DOES NOT HAVE")
					+ " infinite Drugs subscription.");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// After onDestroy mHelper is null, and results are ignored instead of reaching the
		// superclass.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Request code for the purchase flow, so its result comes back through onActivityResult to
	 * mHelper.
	 */
	static final int RC_REQUEST = 10001;

	public void OpenSubscriptionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AIDetails.this);
		builder.setMessage(R.string.onetime_purchase_alert_msg)
				.setCancelable(true)
				.setPositiveButton(R.string.subscribe,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									List<String> additionalSkuList = new ArrayList<String>();
									additionalSkuList
											.add(easy_drugs_one_time_purchase);

									mHelper.launchSubscriptionPurchaseFlow(
											AIDetails.this,
											easy_drugs_one_time_purchase,
											RC_REQUEST,
											mPurchaseFinishedListener,
											"payload@mail.example");
								} catch (Exception ex) {
									Toast.makeText(
											AIDetails.this,
											"Error launching purchase flow. Another async operation in progress.",
											Toast.LENGTH_LONG).show();
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// There was a purchase and now we will get async notification
	@Override
	public void receivedBroadcast() {
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// Queries ownership again so a purchase made elsewhere updates
			// mSubscribedToFullFeatures through mGotInventoryListener.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception ex) {
			Toast.makeText(this,
					"Error querying inventory. Another async operation in progress.",
					Toast.LENGTH_LONG).show();
		}
	}

}
