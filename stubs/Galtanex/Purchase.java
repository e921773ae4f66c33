/*
 * Stand-in for the in-app billing helper library (there is no app store here): a purchase of a
 * sku. The stand-in's inventory never holds one.
 */
package Galtanex;

public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
}
