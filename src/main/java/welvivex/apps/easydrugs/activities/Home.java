/*
 * Runs the home screen, which lets the user open drug search freely and gates four other entries
 * behind a shared full-features flag. onCreate builds the billing helper and starts its
 * asynchronous setup. On success, setup registers a purchase-update receiver and queries the
 * inventory, and the inventory listener recomputes the flag from the two product ids. When the
 * flag is false, openScreen shows openSubscriptionAlert instead of opening a gated screen, and
 * that alert launches a purchase flow whose result returns through onActivityResult to the helper
 * and then mPurchaseFinishedListener. onDestroy unregisters the receiver and disposes the helper.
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welvivex.apps.easydrugs.R;

import java.util.ArrayList;

import yogurt.apps.utils.RTLHelper;

public class Home extends MasterActivity implements MasterInterface, IabBroadcastReceiver.IabBroadcastListener, DialogInterface.OnClickListener {

    TextView txtHomeSummary, txtTitleSearch, txtTitleBrowse, txtSearchDrugs, txtSearchActiveIngredients, txtFavoriteDrugs, txtFavoriteAIs, txtByCategory, txtByCompany, txtByActiveIngredient;
    ImageView imgTitleSearch, imgTitleBrowse, imgSearchDrugs, imgSearchActiveIngredients, imgFavoriteDrugs, imgFavoriteAIs, imgByCategory, imgByCompany, imgByActiveIngredient;

    /**
     * Log tag used by every billing log line in this class.
     */
    static final String TAG = "EasyDrug";

    /**
     * Product ids passed to the inventory query, purchase lookups and purchase flow; they must
     * match the ids configured in the store.
     */
    static final String easy_drug_subscription = "easy_drugs_egy_150_yearly_sub";
    static final String easy_drugs_one_time_purchase = "easy_drugs_one_time_purchase";

    /**
     * Static and public, so one value is shared by all Home instances and by any other class that
     * reads it. It starts false, so until the first inventory query succeeds every gated entry
     * shows the subscription alert.
     */
    public static boolean mSubscribedToFullFeatures = false;

    /**
     * Created only after setup succeeds, so it stays null if setup fails or onDestroy runs first;
     * onDestroy checks it before unregistering.
     */
    IabBroadcastReceiver mBroadcastReceiver;

    // The helper object
    IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the inventory query from setup or from receivedBroadcast; each run overwrites
        // the shared flag from scratch.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On failure the flag keeps its previous value, so a user already marked
                // subscribed stays subscribed for this run.
                Toast.makeText(Home.this, result.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the yearly subscription or the one-time purchase?

            Purchase easy_drug_sub_purchase = inventory.getPurchase(easy_drug_subscription);
            Purchase easy_drug_one_time_purchase = inventory.getPurchase(easy_drugs_one_time_purchase);

            // A purchase counts only if the inventory holds it and verifyDeveloperPayload accepts
            // it; a null purchase short-circuits before verification.
            boolean hasSubscription = easy_drug_sub_purchase != null && verifyDeveloperPayload(easy_drug_sub_purchase);
            boolean hasImmediateSubscription = easy_drug_one_time_purchase != null && verifyDeveloperPayload(easy_drug_one_time_purchase);

            // Either purchase is enough: owning the subscription but not the one-time item gives
            // true, and owning neither gives false.
            mSubscribedToFullFeatures = hasSubscription || hasImmediateSubscription;

            // Reached only when neither purchase was found and accepted.
            if (!mSubscribedToFullFeatures){
                EnableAds();
            }

            Log.d(TAG, "User " + (mSubscribedToFullFeatures ? "HAS" : "DOES NOT HAVE")
                    + " yearly Drugs subscription.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of the flow started in openSubscriptionAlert, delivered once
        // onActivityResult hands the result to the helper.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Failed or cancelled flows and rejected payloads leave the flag unchanged.
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Only a purchase of the one-time product id sets the flag here; a purchase of any
            // other id changes nothing until a later inventory query recomputes it.
            if (purchase.getSku().equals(easy_drugs_one_time_purchase)) {
                mSubscribedToFullFeatures = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions from any step go to handleExcepion, so a failure partway leaves later steps
        // (views, fonts, title) undone.
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before initViews, because findViewById searches the current
            // content view.
            setContentView(R.layout.activity_home);

            // allowAppToRun is the date check in MasterActivity.
            if (!allowAppToRun()) {
                finish();
            }


            // Setup is asynchronous, so the view work below continues before billing is ready and
            // the flag is still false at first.
            StartSetupQuaryInventory();


            initViews();

            // setFonts and handleRTL use fields bound by initViews, so they must follow it.
            setFonts();

            if (onArabic())
                handleRTL();

            // Needs txtScreenTitle, which super.initViews binds.
            super.setScreenTitle(getString(R.string.home));
        }
        catch (Exception e){
            super.handleExcepion(e);
        }
    }

    /**
     * Builds the helper with the signing public key from resources, then starts setup; the
     * listener below continues the chain of receiver registration and inventory query only when
     * setup succeeds.
     */
    public void StartSetupQuaryInventory() {
        String base64EncodedPublicKey = getString(R.string.LICENSE_KEY);

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On setup failure the receiver is never registered and no inventory query runs,
                // so the flag stays false for this activity.
                if (!result.isSuccess()) {
                    Toast.makeText(Home.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Listen for purchase updates while this activity is alive.
                mBroadcastReceiver = new IabBroadcastReceiver(Home.this);

                // Every purchase-update broadcast reaches receivedBroadcast, which runs the
                // inventory query again.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                ArrayList<String> additionalSkuList = new ArrayList<String>();
                // Both product ids are named explicitly so the inventory holds entries for each,
                // which the inventory listener then looks up.
                additionalSkuList.add(easy_drug_subscription);
                additionalSkuList.add(easy_drugs_one_time_purchase);


                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(false, additionalSkuList, mGotInventoryListener);
                } catch (Exception e) {
                    // A thrown query is reported with a toast only; the flag is not touched.
                    Toast.makeText(Home.this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the helper is disposed, and mHelper is set to null
        // so callbacks still pending return early at their null checks.
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /** Verifies the developer payload of a purchase; currently every purchase is accepted. */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }


    @Override
    public void initViews() {
        // Binds the shared header views first; setScreenTitle and super.setFonts depend on them.
        super.initViews();

        txtHomeSummary = (TextView) findViewById(R.id.txtHomeSummary);
        txtTitleSearch = (TextView) findViewById(R.id.txtTitleSearch);
        txtTitleBrowse = (TextView) findViewById(R.id.txtTitleBrowse);
        txtSearchDrugs = (TextView) findViewById(R.id.txtSearchDrugs);
        txtSearchActiveIngredients = (TextView) findViewById(R.id.txtSearchActiveIngredients);
        txtFavoriteDrugs = (TextView) findViewById(R.id.txtFavoriteDrugs);
        txtFavoriteAIs = (TextView) findViewById(R.id.txtFavoriteAIs);
        txtByCategory = (TextView) findViewById(R.id.txtByCategory);
        txtByCompany = (TextView) findViewById(R.id.txtByCompany);
        txtByActiveIngredient = (TextView) findViewById(R.id.txtByActiveIngredient);

        imgTitleSearch = (ImageView) findViewById(R.id.imgTitleSearch);
        imgTitleBrowse = (ImageView) findViewById(R.id.imgTitleBrowse);
        imgSearchDrugs = (ImageView) findViewById(R.id.imgSearchDrugs);
        imgSearchActiveIngredients = (ImageView) findViewById(R.id.imgSearchActiveIngredients);
        imgFavoriteDrugs = (ImageView) findViewById(R.id.imgFavoriteDrugs);
        imgFavoriteAIs = (ImageView) findViewById(R.id.imgFavoriteAIs);
        imgByCategory = (ImageView) findViewById(R.id.imgByCategory);
        imgByCompany = (ImageView) findViewById(R.id.imgByCompany);
        imgByActiveIngredient = (ImageView) findViewById(R.id.imgByActiveIngredient);
    }

    @Override
    public void setFonts() {
        super.setFonts();

        // typefaceRegular is the locale-dependent face chosen in MasterActivity.onCreate.
        txtHomeSummary.setTypeface(typefaceRegular);
        txtTitleSearch.setTypeface(typefaceRegular);
        txtTitleBrowse.setTypeface(typefaceRegular);
        txtSearchDrugs.setTypeface(typefaceRegular);
        txtSearchActiveIngredients.setTypeface(typefaceRegular);
        txtFavoriteDrugs.setTypeface(typefaceRegular);
        txtFavoriteAIs.setTypeface(typefaceRegular);
        txtByCategory.setTypeface(typefaceRegular);
        txtByCompany.setTypeface(typefaceRegular);
        txtByActiveIngredient.setTypeface(typefaceRegular);
    }

    /**
     * Not gated by the flag; it opens the drug list with the favorites list type.
     */
    public void favoriteDrugs(View v) {
        Intent intent = new Intent(this, DrugList.class);
        intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_FAVORITES);
        startActivity(intent);
    }

    /**
     * Same favorites list type as favoriteDrugs but sent to the active-ingredient list; also not
     * gated.
     */
    public void favoriteAIs(View v) {
        Intent intent = new Intent(this, AIList.class);
        intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_FAVORITES);
        startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id. Drug search always opens. The other four cases first
     * check the shared flag, and when it is false they show the alert and break without starting
     * anything. For example, tapping rlByCompany before the inventory query has set the flag shows
     * the alert and no company list. Ids matching no case do nothing.
     */
    public void openScreen(View v) {
        Intent intent;
        try {
            switch (v.getId()) {
                case R.id.rlSearchDrugs:
                    intent = new Intent(this, SearchDrugs.class);
                    // Drug search and active-ingredient search open the same screen; only the
                    // search-type extra tells them apart.
                    intent.putExtra(Constants.INTENT_SEARCH_TYPE, Constants.INTENT_SEARCH_TYPE_DRUG);
                    startActivity(intent);
                    break;
                case R.id.rlSearchActiveIngredients:
                    if (!mSubscribedToFullFeatures){
                        openSubscriptionAlert();
                        break;
                    }
                    intent = new Intent(this, SearchDrugs.class);
                    intent.putExtra(Constants.INTENT_SEARCH_TYPE, Constants.INTENT_SEARCH_TYPE_AI);
                    startActivity(intent);
                    break;
                case R.id.rlByCategory:
                    if (!mSubscribedToFullFeatures){
                        openSubscriptionAlert();
                        break;
                    }
                    intent = new Intent(this, CategoryList.class);
                    startActivity(intent);
                    break;
                case R.id.rlByCompany:
                    if (!mSubscribedToFullFeatures){
                        openSubscriptionAlert();
                        break;
                    }
                    intent = new Intent(this, CompanyList.class);
                    startActivity(intent);
                    break;
                case R.id.rlByActiveIngredient:
                    if (!mSubscribedToFullFeatures){
                        openSubscriptionAlert();
                        break;
                    }
                    intent = new Intent(this, AIList.class);
                    startActivity(intent);
                    break;
            }
        }
        catch (Exception e){
            super.handleExcepion(e);
        }

    }

    /**
     * The billing helper gets the first chance at every result. Anything it does not claim, such
     * as the menu's result, goes to MasterActivity.onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode
                + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.i(TAG, "onActivityResult handled by IABUtil.");
        }
    }


    /**
     * The positive button starts a purchase flow for the one-time product id with RC_REQUEST. Its
     * outcome arrives later through onActivityResult and mPurchaseFinishedListener. The dialog is
     * cancelable and has no negative button, so a back press or outside tap just closes it.
     */
    public void openSubscriptionAlert() {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.onetime_purchase_alert_msg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            ArrayList<String> additionalSkuList = new ArrayList<String>();

                            additionalSkuList.add(easy_drugs_one_time_purchase);
                            // A fixed payload string is attached to the purchase;
                            // verifyDeveloperPayload is the check that reads it back.
                            mHelper.launchSubscriptionPurchaseFlow(Home.this, easy_drugs_one_time_purchase,
                                    RC_REQUEST,
                                    mPurchaseFinishedListener, "buyer@mail.example");
                        } catch (Exception e) {
                            // Any exception, including a null helper after onDestroy, ends here as
                            // a toast and no flow starts.
                            Toast.makeText(Home.this, "Error launching purchase flow. Another async operation in progress.", Toast.LENGTH_LONG).show();
                        }

                    }
                });

        builder.create().show();
    }


    /**
     * For right-to-left locales, each icon is pinned to the parent's right edge, its text is
     * placed to the icon's left, and row icons get a right margin of 40.
     */
    @Override
    public void handleRTL() {

        RTLHelper.maketxtRTL(txtHomeSummary);

        RTLHelper.alignParentRight(imgTitleSearch);
        RTLHelper.maketxtRTL(txtTitleSearch);
        RTLHelper.toLeftOf(txtTitleSearch, R.id.imgTitleSearch);

        RTLHelper.maketxtRTL(txtSearchDrugs);

        RTLHelper.alignParentRight(imgTitleBrowse);
        RTLHelper.maketxtRTL(txtTitleBrowse);
        RTLHelper.toLeftOf(txtTitleBrowse, R.id.imgTitleBrowse);

        RTLHelper.maketxtRTL(txtSearchDrugs);
        RTLHelper.toLeftOf(txtSearchDrugs, R.id.imgSearchDrugs);
        RTLHelper.alignParentRight(imgSearchDrugs);
        RTLHelper.setMargin(imgSearchDrugs, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtSearchActiveIngredients);
        RTLHelper.toLeftOf(txtSearchActiveIngredients, R.id.imgSearchActiveIngredients);
        RTLHelper.alignParentRight(imgSearchActiveIngredients);
        RTLHelper.setMargin(imgSearchActiveIngredients, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtFavoriteDrugs);
        RTLHelper.toLeftOf(txtFavoriteDrugs, R.id.imgFavoriteDrugs);
        RTLHelper.alignParentRight(imgFavoriteDrugs);
        RTLHelper.setMargin(imgFavoriteDrugs, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtFavoriteAIs);
        RTLHelper.toLeftOf(txtFavoriteAIs, R.id.imgFavoriteAIs);
        RTLHelper.alignParentRight(imgFavoriteAIs);
        RTLHelper.setMargin(imgFavoriteAIs, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtByCategory);
        RTLHelper.toLeftOf(txtByCategory, R.id.imgByCategory);
        RTLHelper.alignParentRight(imgByCategory);
        RTLHelper.setMargin(imgByCategory, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtByCompany);
        RTLHelper.toLeftOf(txtByCompany, R.id.imgByCompany);
        RTLHelper.alignParentRight(imgByCompany);
        RTLHelper.setMargin(imgByCompany, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtByActiveIngredient);
        RTLHelper.toLeftOf(txtByActiveIngredient, R.id.imgByActiveIngredient);
        RTLHelper.alignParentRight(imgByActiveIngredient);
        RTLHelper.setMargin(imgByActiveIngredient, 0, 0, 40, 0);
    }

    /**
     * Called through the receiver registered during setup; it uses the same inventory listener, so
     * the shared flag is recomputed.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // mHelper is not null-checked here; a null helper throws and lands in the catch with
            // the toast.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            Toast.makeText(this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public void EnableAds(){
    }

}
