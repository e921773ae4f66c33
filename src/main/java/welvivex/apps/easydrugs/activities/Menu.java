/*
 * Shows the menu that openMenuDialog launches for a result. Each row's click reaches
 * executeMenuAction, which returns the clicked view's id in the RESULT extra and closes the
 * screen. MasterActivity.onActivityResult then maps that id to a screen. The header setup is
 * skipped here because neither override calls super.
 */
package welvivex.apps.easydrugs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;

import yogurt.apps.utils.RTLHelper;

public class Menu extends MasterActivity implements MasterInterface{

    TextView txtHome, txtAbout;
    ImageView imgHome, imgAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_menu);

            initViews();

            setFonts();

            if (onArabic())
                handleRTL();
        }
        catch (Exception e){
            super.handleExcepion(e);
        }
    }

    @Override
    public void initViews() {

        txtHome = (TextView) findViewById(R.id.txtHome);
        txtAbout = (TextView) findViewById(R.id.txtAbout);

        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgAbout = (ImageView) findViewById(R.id.imgAbout);
    }

    @Override
    public void setFonts() {

        // Both rows use the bold face, which is locale-dependent.
        txtHome.setTypeface(typefaceBold);
        txtAbout.setTypeface(typefaceBold);
    }

    /**
     * The view's own id is the result, so each row's id must be the id that
     * MasterActivity.onActivityResult compares against; any other id returns normally and is
     * ignored there.
     */
    public void executeMenuAction(View v) {
        try {
            int menuResult = v.getId();
            Intent intent = new Intent();
            intent.putExtra("RESULT", menuResult);
            setResult(RESULT_OK, intent);
            finish();
        }
        catch (Exception e){
            super.handleExcepion(e);
        }
    }


    @Override
    public void handleRTL() {
        RTLHelper.maketxtRTL(txtHome);
        RTLHelper.toLeftOf(txtHome, R.id.imgHome);
        RTLHelper.alignParentRight(imgHome);
        RTLHelper.setMargin(imgHome, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtAbout);
        RTLHelper.toLeftOf(txtAbout, R.id.imgAbout);
        RTLHelper.alignParentRight(imgAbout);
        RTLHelper.setMargin(imgAbout, 0, 0, 40, 0);
    }

}
