/*
 * Lists view binding, font and right-to-left hooks each screen implements.
 */
package welvivex.apps.easydrugs.activities;

public interface MasterInterface {

    public void initViews();

    public void setFonts();

    public void handleRTL();
}
