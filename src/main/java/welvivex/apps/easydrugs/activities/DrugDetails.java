/*
 * Shows one drug, chosen by the id in the launching intent, and gates two premium features behind
 * in-app billing. onCreate starts the asynchronous billing setup first, then binds views, sets
 * fonts, applies right-to-left layout when needed and fills the screen from DataManager. When
 * setup succeeds, a purchases-updated receiver is registered and inventory is queried; the
 * inventory and purchase callbacks set mSubscribedToFullFeatures, which the similar-drugs button
 * and the categories label read to choose between showing content and showing the purchase alert.
 * Similar drug ids are computed on a background task and kept in similarsId for the similar
 * button. onDestroy unregisters the receiver and disposes the helper, and the callbacks check
 * mHelper for null so they stop after that.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.entities.AI;
import welvivex.apps.easydrugs.entities.Category;
import welvivex.apps.easydrugs.entities.Company;
import welvivex.apps.easydrugs.entities.Drug;
import welvivex.apps.easydrugs.managers.CustomListManager;
import welvivex.apps.easydrugs.managers.DataManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

public class DrugDetails extends MasterActivity implements MasterInterface,IabBroadcastReceiver.IabBroadcastListener{

	TextView txtCompany;
	TextView txtName;
	TextView txtForm;
	TextView txtPrice;
	TextView txtAILabel;
	TextView txtLeaflet;
	
	TextView txtCategoryLabel;
	TextView txtLE;
	LinearLayout lvAIs;
	LinearLayout lvCategories;
	Drug drug;

	ImageView imgFavorite;
	RelativeLayout rlDetailsHeader;
	List<AI> ais;
	/**
	 * Copied by initDrugSimilars so its background task can read them through the activity;
	 * similarsId is written by that task and read by the similar-drugs click listener.
	 */
	String medId,formId,similarsId;


	// Does the user have the full features (subscription or one-time purchase)?
	boolean mSubscribedToFullFeatures = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup goes to the superclass handler instead of ending the
		// activity.
		try{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_drug_details);
			
			
			// Runs before the views exist, but its callbacks arrive later; until the inventory
			// query returns, mSubscribedToFullFeatures stays false, so an early tap on a gated
			// feature shows the purchase alert.
			StartSetupQuaryInventory();
			
			// Must run before setFonts, handleRTL and populateDrugDetails, which all use the
			// fields it fills.
			initViews();
			setFonts();
			if(onArabic())
				handleRTL();
			super.setScreenTitle(getString(R.string.details));
			populateDrugDetails();
			

			boolean subscribed=Home.mSubscribedToFullFeatures;
		}catch(Exception ex){
			super.handleExcepion(ex);
		}
	}
	
	public void comingSoon(View view){
		Toast.makeText(this, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
	}

	
	
	/**
	 * Passed to the purchase flow so the helper can recognise the matching result in
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;//request code used for purchase flow


	/**
	 * Product ids looked up in the inventory and used for purchase; they must match the ids
	 * defined in the store.
	 */
	static final String easy_drugs_one_time_purchase="easy_drugs_one_time_purchase";
	static final String easy_drug_subscription="easy_drugs_egy_150_yearly_sub";
	// The helper object
	IabHelper mHelper;
	// Debug tag, for logging
	static final String TAG = "EasyDrug";
	/**
	 * Created only after a successful setup, so it stays null when setup fails; onDestroy checks
	 * for that.
	 */
	IabBroadcastReceiver mBroadcastReceiver;

	public void StartSetupQuaryInventory()
	{
		// The public key comes from a string resource and is handed to the helper at construction.
		String base64EncodedPublicKey =getString(R.string.LICENSE_KEY);
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this,base64EncodedPublicKey);


		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On failure no receiver is registered and no inventory is queried, so the
				// full-features flag stays false for this screen.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(DrugDetails.this, result.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// Register for broadcast messages about updated purchases once the helper is set up.
				mBroadcastReceiver = new IabBroadcastReceiver(DrugDetails.this);
				// Purchase changes signalled by this action reach receivedBroadcast, which queries
				// the inventory again.
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);
				ArrayList<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(easy_drug_subscription);
				additionalSkuList.add(easy_drugs_one_time_purchase);
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");

				// The query throws when another async helper operation is running; the catch only
				// shows a message and leaves the flag unchanged.
				try {
					mHelper.queryInventoryAsync(false,additionalSkuList, mGotInventoryListener);
				} catch (Exception e) {
					Toast.makeText(DrugDetails.this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Toast.makeText(DrugDetails.this, result.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own, each passed through
			 * verifyDeveloperPayload().
			 */
			Purchase _easyDrugsSubscriptionPurchase = inventory.getPurchase(easy_drug_subscription);
			Purchase _easyDrugsOneTimePurchase = inventory.getPurchase(easy_drugs_one_time_purchase);

			// Each owned and accepted purchase counts as 1; for example no subscription but an
			// owned one-time purchase gives 0 and 1, so the flag becomes true.
			int infniteSubscription = (_easyDrugsSubscriptionPurchase != null && verifyDeveloperPayload(_easyDrugsSubscriptionPurchase))?1:0;
			int oneTimePurchase = (_easyDrugsOneTimePurchase!=null && verifyDeveloperPayload(_easyDrugsOneTimePurchase))?1:0;

			// Do we have the premium upgrade?
			mSubscribedToFullFeatures =infniteSubscription==1 || oneTimePurchase==1;

			Log.d(TAG, "User " + (mSubscribedToFullFeatures ? "HAS" : "DOES NOT HAVE")
					+ " infinite Drugs subscription.");
		}
	};


	/** Reads the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Result of the flow started by OpenSubscriptionAlert, delivered through onActivityResult.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			// A failed or cancelled purchase returns without a message and leaves the flag as it
			// was.
			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the one-time product sets the flag here; a successful purchase of any other
			// product leaves it until the next inventory query.
			if (purchase.getSku().equals(easy_drugs_one_time_purchase)) {
				mSubscribedToFullFeatures=true;
			}
		}
	};

	
	/**
	 * Unregisters the receiver before disposing the helper; setting mHelper to null makes any
	 * later billing callback return early.
	 */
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
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	/**
	 * When mHelper is null the result is dropped and neither the helper nor the superclass sees
	 * it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	
	/**
	 * Dialog with a single purchase button; it is cancelable, so back or an outside tap dismisses
	 * it without buying.
	 */
	public void  OpenSubscriptionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage( getString(R.string.onetime_purchase_alert_msg))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.subscribe),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try{
									ArrayList<String> skuList = new ArrayList<String>();
									skuList.add(easy_drugs_one_time_purchase);

									// Launches the flow for the one-time product with RC_REQUEST;
									// its outcome returns through onActivityResult to
									// mPurchaseFinishedListener.
									mHelper.launchSubscriptionPurchaseFlow(DrugDetails.this,easy_drugs_one_time_purchase,RC_REQUEST,mPurchaseFinishedListener,"buyer@mail.example");
									} catch (Exception e) {
									Toast.makeText(DrugDetails.this, "Error launching purchase flow. Another async operation in progress.", Toast.LENGTH_LONG).show();
									}
								
							}

					
						});
		AlertDialog alert = builder.create();
		alert.show();
	}


	
	/**
	 * Calls the superclass first, then looks up every view the other methods use.
	 */
	@Override
	public void initViews() {
		super.initViews();
		txtCompany = (TextView) findViewById(R.id.txtCompany);
		txtName = (TextView) findViewById(R.id.txtName);
		txtForm = (TextView) findViewById(R.id.txtForm);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		
		txtAILabel=(TextView) findViewById(R.id.txtAILabel);
		txtCategoryLabel=(TextView) findViewById(R.id.txtCategoryLabel);
		
		txtLeaflet=(TextView)findViewById(R.id.txtLeaflet);
		
		txtLE=(TextView) findViewById(R.id.txtLE);
		
		lvAIs=(LinearLayout) findViewById(R.id.llAIs);
		
		rlDetailsHeader=(RelativeLayout) findViewById(R.id.rlDetailsHeader);
		
		lvCategories=(LinearLayout) findViewById(R.id.llCategories);
		imgFavorite=(ImageView) findViewById(R.id.imgFavorite);
	}
	
	/**
	 * Data values use the English bold face and section labels the other bold face; both come from
	 * the superclass.
	 */
	@Override
	public void setFonts(){
		super.setFonts();
		txtCompany.setTypeface(typefaceBoldEn);
		txtName.setTypeface(typefaceBoldEn);
		txtForm.setTypeface(typefaceBoldEn);
		txtPrice.setTypeface(typefaceBoldEn);
		
		txtLE.setTypeface(typefaceBold);
		txtLeaflet.setTypeface(typefaceBold);
		txtAILabel.setTypeface(typefaceBold);
		txtCategoryLabel.setTypeface(typefaceBold);
	}
	
	
	/**
	 * Each lookup runs separately by the same drug id, and a null result just leaves that part of
	 * the screen empty.
	 */
	private void populateDrugDetails(){
		DataManager dataManager=new DataManager(this);
		Bundle extras=getIntent().getExtras();
		String drugId=extras.getString(Constants.INTENT_DRUG_ID);
		drug=dataManager.getDrug(drugId);
		if(drug!=null){
			txtName.setText(drug.getName());
			txtForm.setText(drug.getFormName());
			txtPrice.setText(drug.getPrice());
		}
		
		Company company=dataManager.getDrugCompany(drugId);
		if(company!=null){
			txtCompany.setText(company.getName());
		}
		
		// Each ingredient adds two children to lvAIs, a clickable name and its concentration line,
		// so three ingredients give six views.
		List<AI> ais=dataManager.getDrugActiveIngredients(drugId);
		if(ais!=null){
			for (int i = 0; i < ais.size(); i++) {
				TextView txtTxt=new TextView(this);
				// The id is stored as a Long tag and turned back into a string by the click
				// listener; for example id 42 becomes the extra "42".
				txtTxt.setTag(Long.valueOf(ais.get(i).getId()));
				txtTxt.setText(ais.get(i).getName());
				txtTxt.setOnClickListener(onlvAIsListItemClickListener);
				txtTxt.setTextColor(getResources().getColor(R.color.appRed));
				txtTxt.setTextSize(25);
				txtTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_details_button_bg));
				txtTxt.setTypeface(typefaceRegularEn);
				txtTxt.setPadding(10, 5, 10, 5);
				
				LinearLayout.LayoutParams drugNameParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				drugNameParams.setMargins(10, 0, 10, 0);
				txtTxt.setLayoutParams(drugNameParams);
				
				lvAIs.addView(txtTxt);
				
				
				TextView txtConc=new TextView(this);
				// Concentration and unit joined by a space, for example 500 and mg give "500 mg".
				txtConc.setText(ais.get(i).getConcentration()+" "+ais.get(i).getUnit());
				txtConc.setTextColor(getResources().getColor(R.color.appGray));
				txtConc.setTextSize(15);
				txtConc.setTypeface(typefaceBoldEn);
				txtConc.setPadding(10, 0, 10, 0);
				
				LinearLayout.LayoutParams concentrationParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				concentrationParams.setMargins(10, 0, 10, 20);
				txtConc.setLayoutParams(concentrationParams);
				lvAIs.addView(txtConc);
				
			}
		}
		List<Category> categories=dataManager.getDrugCategories(drugId);
		if(categories!=null){
			for (int i = 0; i < categories.size(); i++) {
				TextView txtTxt=new TextView(this);
				txtTxt.setTag(Long.valueOf(categories.get(i).getId()));
				txtTxt.setText(categories.get(i).getName());
				txtTxt.setOnClickListener(onlvCategoriesListItemClickListener);
				txtTxt.setTextColor(getResources().getColor(R.color.appBlue));
				txtTxt.setTextSize(25);
				txtTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_home_button_bg));
				txtTxt.setTypeface(typefaceRegularEn);
				
				txtTxt.setPadding(10, 5, 10, 5);
				
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 5, 10, 5);
				txtTxt.setLayoutParams(params);
				lvCategories.addView(txtTxt);
			}
		}
		
		// The star icon shows whether the drug is already in the stored favorites list.
		CustomListManager<Drug> favoriteDrugsManger=new CustomListManager<Drug>(new TypeToken<List<Drug>>(){}, CustomListManager.LISTNAME_FAVORITE_DRUGS, getApplicationContext());
		if(favoriteDrugsManger.contains(drug)){
			imgFavorite.setImageResource(R.drawable.star_filled_100);
			
		}else{
			imgFavorite.setImageResource(R.drawable.star_empty_100);
		}
		
		
		// Removing an existing entry before adding keeps the drug from appearing twice in the
		// recent list.
		CustomListManager<Drug> recentDrugsListManager=new CustomListManager<Drug>(new TypeToken<List<Drug>>(){}, CustomListManager.LISTNAME_RECENT_DRUGS, this);
		if(recentDrugsListManager.contains(drug)){
			recentDrugsListManager.remove(drug);
		}
		recentDrugsListManager.add(drug);
		
		// Similar drugs are looked up from the drug id, its form id and the ingredients fetched
		// above.
		this.initDrugSimilars(String.valueOf(drug.getId()),drug.getFormId(),ais);
	}
	
	
	
	/**
	 * Toggles the drug in the favorites list; the toast and star icon follow the new state.
	 */
	public void addRemoveFavorites(View view){
		
		CustomListManager<Drug> favoriteDrugsManger=new CustomListManager<Drug>(new TypeToken<List<Drug>>(){}, CustomListManager.LISTNAME_FAVORITE_DRUGS, getApplicationContext());
		if(favoriteDrugsManger.contains(drug)){
			//remove
			favoriteDrugsManger.remove(drug);
			Toast.makeText(this, getString(R.string.removed_from_favorites), Toast.LENGTH_LONG).show();
			imgFavorite.setImageResource(R.drawable.star_empty_100);
		}else{
			//add
			favoriteDrugsManger.add(drug);
			Toast.makeText(this, getString(R.string.added_to_favorites), Toast.LENGTH_LONG).show();
			imgFavorite.setImageResource(R.drawable.star_filled_100);
			
		}
	}
	
	
	/**
	 * Opens the ingredient screen for the tapped name, using the id stored in its tag.
	 */
	View.OnClickListener onlvAIsListItemClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try{
				
				String aiId=String.valueOf(view.getTag());
				
				Intent intent=new Intent(DrugDetails.this,AIDetails.class);
				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_AI);
				
				intent.putExtra(Constants.INTENT_AI_ID, aiId);
				
				startActivity(intent);
				
			}
			catch(Exception ex){
				handleExcepion(ex);
			}
		}
	};
	
	/**
	 * Opens the drug list filtered by the tapped category, whose id comes from its tag.
	 */
	View.OnClickListener onlvCategoriesListItemClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try{
				
				String category=String.valueOf(view.getTag());
				
				Intent intent=new Intent(DrugDetails.this,DrugList.class);
				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_CATEGORY);
				intent.putExtra(Constants.INTENT_CATEGORY, category);
				startActivity(intent);
				
			}
			catch(Exception ex){
				handleExcepion(ex);
			}
		}
	};
	
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and touch views; only the DataManager
	 * query runs in the background.
	 */
	private void initDrugSimilars(String medId,String formId,List<AI> ais){
		this.medId=medId;
		this.formId=formId;
		this.ais=ais;
		new AsyncTask<Void, Void, Void>() {
			TextView txtSimilar;
			RelativeLayout rlBtnSimilar;
			@Override
			protected void onPreExecute() {
				rlBtnSimilar=(RelativeLayout) findViewById(R.id.rlBtnSimilar);
				txtSimilar=(TextView) findViewById(R.id.txtSimilar);
				txtSimilar.setTypeface(typefaceRegular);
			}
			@Override
			protected Void doInBackground(Void... params) {
				DataManager manger=new DataManager(DrugDetails.this);
				similarsId=manger.getDrugSimilars(DrugDetails.this.medId,DrugDetails.this.formId,DrugDetails.this.ais);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// An empty id string leaves the button without a click listener; otherwise the
				// listener and the premium background are attached.
				if(similarsId.length()==0){
					txtSimilar.setText(getString(R.string.no_similar_drugs_));
				}else{
					txtSimilar.setText(getString(R.string.similar_drugs));
					rlBtnSimilar.setOnClickListener(openSimilarDrugs);
					rlBtnSimilar.setBackgroundResource(R.drawable.custom_pro_feature_bg);
				}
			}
		}.execute();
	}
	
	/**
	 * Non-subscribers get the purchase alert; subscribers open the list built from similarsId.
	 */
	View.OnClickListener openSimilarDrugs=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				if(!mSubscribedToFullFeatures)  
					OpenSubscriptionAlert();
				else{
					Intent intent=new Intent(DrugDetails.this,DrugList.class);
					intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_SIMILAR);
					intent.putExtra(Constants.SIMILAR_DRUG_IDS,similarsId);
					startActivity(intent);
				}
			}catch(Exception ex){
				handleExcepion(ex);
			}
		}
	};
	
	/**
	 * Toggles the list under the tapped label between VISIBLE and GONE; a list that is INVISIBLE
	 * becomes VISIBLE.
	 */
	public void expandCollapse(View view){
		//toggle the list under the tapped label
		LinearLayout _lvToExpand=null;
		switch (view.getId()) {
		case R.id.txtAILabel:
			_lvToExpand=lvAIs;
			break;
		// For non-subscribers _lvToExpand stays null, so the alert shows and nothing toggles.
		case R.id.txtCategoryLabel:
			 //check this is an infinite drug user 
			if(!mSubscribedToFullFeatures)  
				OpenSubscriptionAlert();
			else
				_lvToExpand=lvCategories;
			break;
		default:
			break;
		}
		
		if(_lvToExpand!=null)
			if(_lvToExpand.getVisibility()==LinearLayout.VISIBLE)
				_lvToExpand.setVisibility(LinearLayout.GONE);
			else
				_lvToExpand.setVisibility(LinearLayout.VISIBLE);
		
	}
	
	/**
	 * Only the two section labels are flipped; onCreate calls this when onArabic is true.
	 */
	@Override
	public void handleRTL(){
		RTLHelper.maketxtRTL(txtCategoryLabel);
		RTLHelper.maketxtRTL(txtAILabel);
	}

	/**
	 * Uses the shorter query overload; mGotInventoryListener then recomputes the full-features
	 * flag.
	 */
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");

		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception e) {
			Toast.makeText(DrugDetails.this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
		}

	}
}
