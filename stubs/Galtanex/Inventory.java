/*
 * Stand-in for the in-app billing helper library (there is no app store here): the purchases the
 * user owns, by sku. The stand-in's inventory holds none, so the app stays unpaid.
 */
package Galtanex;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns the purchase of the given sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
