/*
 * Stand-in for the in-app billing helper library. There is no app store here and billing services
 * are not rebuilt: set-up and inventory queries succeed with an inventory that holds no purchase,
 * and every purchase flow fails, so the app always stays unpaid.
 */
package Galtanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Request code of the purchase flow last launched; -1 while none is. */
    int mRequestCode = -1;

    /** No store checks signatures here, so the key is not kept. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        // Calls the listener at once on the caller's thread, where the library queries on a
        // background thread.
        listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable: " + sku + " was not bought."), null);
    }

    /** True only for the result of the purchase flow this helper launched. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) return false;
        mRequestCode = -1;
        return true;
    }

    public void dispose() {
        mRequestCode = -1;
    }
}
