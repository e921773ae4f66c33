/*
 * Serves as the base class for the app's screens. It makes each window title-less and fullscreen,
 * picks regular and bold typefaces from the locale, and binds and styles the shared header views.
 * It also routes the result from the Menu screen, and provides dialogs and a date check that
 * subclasses call. Subclasses must call onCreate before setting their layout and must call
 * initViews before setFonts and setScreenTitle.
 */
package welvivex.apps.easydrugs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;

import java.util.Calendar;
import java.util.Locale;

public abstract class MasterActivity extends Activity implements MasterInterface {

    /**
     * Must differ from other request codes used by subclasses, such as Home's billing code, so
     * onActivityResult can tell results apart.
     */
    public int MENU_DIALOG_REQUEST_CODE = 1001;
    Typeface typefaceRegular, typefaceBold, typefaceRegularEn, typefaceBoldEn;

    TextView txtAppTitlePre, txtAppTitle, txtSolgan, txtScreenTitle;
    ImageView imgMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Window features must be requested before content is added, which is why subclasses
            // set their layout only after this onCreate returns.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            typefaceRegularEn = Typeface.createFromAsset(getAssets(), "fonts/Economica-Regular-OTF.otf");
            typefaceBoldEn = Typeface.createFromAsset(getAssets(), "fonts/Economica-Bold-OTF.otf");

            // Any non-English locale gets the Arabic font file, used for both the regular and the
            // bold face.
            if (!onArabic()) {
                typefaceRegular = typefaceRegularEn;
                typefaceBold = typefaceBoldEn;
            }
            else {
                typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Baseet_ar.ttf");
                typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Baseet_ar.ttf");
            }
        }
        catch (Exception e){
            handleExcepion(e);
        }
    }

    public boolean onArabic() {
        // Compares only the language code; for example, a French locale also returns true and
        // receives the Arabic fonts and right-to-left layout.
        return !Locale.getDefault().getLanguage().equals("en");
    }

    /**
     * The header ids must exist in the layout of every subclass that calls this; Menu does not
     * call it.
     */
    public void initViews() {
        txtAppTitle = (TextView) findViewById(R.id.txtAppTitle);
        txtAppTitlePre = (TextView) findViewById(R.id.txtAppTitlePre);
        txtScreenTitle = (TextView) findViewById(R.id.txtScreenTitle);
        txtSolgan = (TextView) findViewById(R.id.txtSolgan);

        imgMenu = (ImageView) findViewById(R.id.imgMenu);
    }

    public void setFonts() {
        txtAppTitle.setTypeface(typefaceBold);
        txtAppTitlePre.setTypeface(typefaceBold);
        txtScreenTitle.setTypeface(typefaceBold);
        txtSolgan.setTypeface(typefaceRegular);
    }

    /**
     * Requires initViews to have run first, otherwise txtScreenTitle is null.
     */
    public void setScreenTitle(String screenTitle) {
        txtScreenTitle.setText(screenTitle);
    }

    public void openMenuDialog(View v) {
        Intent menuActivity = null;
        try {
            menuActivity = new Intent(this, Menu.class);
            startActivityForResult(menuActivity, MENU_DIALOG_REQUEST_CODE);
        }
        catch (Exception e){
            handleExcepion(e);
        }

    }

    /**
     * Handles only an OK result carrying the menu's request code. The RESULT extra holds the id of
     * the row tapped in Menu, and -1 means it is missing. rlHome reopens Home with CLEAR_TOP and
     * SINGLE_TOP, so an existing Home lower in the stack is brought back and the activities above
     * it are closed. rlAbout opens About, and any other id is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        try {
            if (requestCode == MENU_DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                int menuResult = data.getIntExtra("RESULT", -1);
                if (menuResult == R.id.rlHome) {
                    intent = new Intent(this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if (menuResult == R.id.rlAbout) {
                    intent = new Intent(this, About.class);
                    startActivity(intent);
                }
            }
        }
        catch (Exception e){
            handleExcepion(e);
        }

    }

    public void handleExcepion(Exception e) {
    }

    public void alertNoInternet() {
        try {
            // prepare an alert dialog telling the user an internet connection is required
            String title = getString(R.string.internet_connection_required_title);
            String msg = getString(R.string.internet_connection_required_message);
            String close = getString(R.string.ok);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(title);
            alert.setMessage(msg);

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setNeutralButton(close, null);
            alert.setCancelable(false);

            alert.show();
        } catch (Exception e) {

        }

    }

    public void showFBInvitation() {
        // Only the presence of the key is checked, not its stored value.
        boolean invited = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .contains(Constants.INVITED_TO_FB);

        if (!invited) {
            // prepare an alert dialog inviting the user to the Facebook page
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(getString(R.string.we_miss_you));
            alert.setMessage(getString(R.string.please_visit_our_facebook_page));

            alert.setIcon(android.R.drawable.ic_dialog_info);
            // Only this button stores the key, so the invitation stops appearing only after the
            // user chooses to visit the page.
            alert.setPositiveButton(getString(R.string.go_to_facebook_page), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    edit.putBoolean(Constants.INVITED_TO_FB, true);
                    edit.commit();

                    openFBPage();

                    return;
                }
            });
            // Choosing later stores nothing, so the next call shows the invitation again.
            alert.setNegativeButton(getString(R.string.later),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            return;
                        }
                    });

            alert.show();
        }
    }

    /**
     * Opens the page in the Facebook app, using the facewebmodal link when the installed app's
     * version code reaches the threshold and the page-id link otherwise. If the app is not
     * installed, the version lookup throws NameNotFoundException and the page opens as a web URL
     * instead. The same fallback runs for any other exception.
     */
    private void openFBPage() {
        try {
            int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            int MIN_TO_SUPPORT_FACEBOOKPAGE = 3002850;
            if (versionCode >= MIN_TO_SUPPORT_FACEBOOKPAGE) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplepage");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            //Open url web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
        }
    }

    protected boolean allowAppToRun() {
        // Calendar.MONTH is zero-based, with January as 0.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // True only within one fixed year and only up to a fixed zero-based month index of that
        // year.
        boolean allowRun = currentYear == 2019 && currentMonth <= 6;


        return allowRun;
    }

    protected boolean adsCanShow() {
        return true;
    }
}
