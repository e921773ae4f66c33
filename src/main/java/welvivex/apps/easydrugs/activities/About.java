/*
 * Shows the app's about screen. It looks up and styles its text views, then writes the version
 * name and last-update date taken from PackageInfo into txtVersion. openFB and openMarket are
 * public methods that take a View, the form used for click handlers named in a layout. openMarket
 * tries the market: scheme first and falls back to the web store page when no app can handle it.
 * Failures in onCreate and in both openers go to handleExcepion.
 */
package welvivex.apps.easydrugs.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import yogurt.apps.utils.RTLHelper;

public class About extends MasterActivity implements MasterInterface {

    TextView txtTitleAbout;
    TextView txtFB;
    TextView txtAppTitlePre, txtAppTitle, txtSolgan;
    TextView txtPartner;
    TextView txtVersion;
    TextView txtMarketUpdates;
    TextView txtMarketRate;
    TextView txtIcon8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_about);

            initViews();
            setFonts();

            if (onArabic())
                handleRTL();

            // version
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);

            // lastUpdateTime is in milliseconds since the epoch and is formatted as day/month/year
            // in the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String date = df.format(new Date(pInfo.lastUpdateTime));

            // The result reads as the version label, ": ", the version name, " - ", then the date.
            txtVersion.setText(getString(R.string.version_) + ": " + pInfo.versionName + " - " + date);

        } catch (Exception ex) {
            super.handleExcepion(ex);
        }
    }

    public void initViews() {
        txtTitleAbout = (TextView) findViewById(R.id.txtTitleAbout);
        txtFB = (TextView) findViewById(R.id.txtFB);
        txtPartner = (TextView) findViewById(R.id.txtPartner);
        txtAppTitlePre = (TextView) findViewById(R.id.txtAppTitlePre);
        txtAppTitle = (TextView) findViewById(R.id.txtAppTitle);
        txtSolgan = (TextView) findViewById(R.id.txtSolgan);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtMarketUpdates = (TextView) findViewById(R.id.txtMarketUpdates);
        txtMarketRate = (TextView) findViewById(R.id.txtMarketRate);
        txtIcon8 = (TextView) findViewById(R.id.txtIcon8);
    }

    public void setFonts() {
        txtTitleAbout.setTypeface(typefaceRegular);
        txtFB.setTypeface(typefaceBold);
        txtPartner.setTypeface(typefaceRegular);
        txtAppTitlePre.setTypeface(typefaceRegular);
        txtAppTitle.setTypeface(typefaceRegular);
        txtSolgan.setTypeface(typefaceRegular);
        txtVersion.setTypeface(typefaceBoldEn);
        txtMarketUpdates.setTypeface(typefaceBold);
        txtMarketRate.setTypeface(typefaceBold);
        txtIcon8.setTypeface(typefaceRegularEn);
    }

    /**
     * Any failure to start the view intent, such as no app being able to open the page, is passed
     * to handleExcepion.
     */
    public void openFB(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://www.facebook.com/ExampleAppPage"));
            startActivity(intent);
        } catch (Exception ex) {
            super.handleExcepion(ex);
        }
    }

    public void openMarket(View view) {
        try {

            String app_package_name = this.getPackageName();

            try {
                // The market: scheme opens an installed store app directly on this package's page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + app_package_name)));
            } catch (ActivityNotFoundException anfe) {
                // Fallback when nothing handles market:. If this also fails, the outer catch hands
                // the error to handleExcepion.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + app_package_name)));
            }

        } catch (Exception e) {
            super.handleExcepion(e);
        }
    }

    /**
     * Only these two views are switched to right-to-left.
     */
    public void handleRTL() {
        RTLHelper.maketxtRTL(txtTitleAbout);
        RTLHelper.maketxtRTL(txtPartner);
    }

}
