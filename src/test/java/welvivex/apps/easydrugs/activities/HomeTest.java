/*
 * Covers Home at start, the menu, the About screen, the purchase flow, the social-page invitation
 * and Arabic layout, all under Robolectric with no store billing available. Several tests leave
 * the static Home.mSubscribedToFullFeatures set, so the @After method resets it to unpaid for
 * whatever runs next. Results from Menu are handed back by hand with receiveResult, because
 * Robolectric does not pass them between the two activities it built.
 */
package welvivex.apps.easydrugs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welvivex.apps.easydrugs.activities.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import welvivex.apps.easydrugs.R;

/** Jobs 1, 2, 3, 16, 17 and 18: the start, the menu, About, purchase, the invitation and Arabic. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void unpaid() {
        Home.mSubscribedToFullFeatures = false;
    }

    @Test
    public void startBuildsHomeSetsUpBillingUnpaidThenTheExpiryCheckFinishesIt() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("welvivex.apps.easydrugs");
        // The manifest's launcher must be Home; StartApp relies on the same lookup.
        assertEquals(Home.class.getName(), launch.getComponent().getClassName());

        Home home = start(Home.class);

        assertEquals("Home", text(home, R.id.txtScreenTitle));
        assertEquals("Search Drugs", text(home, R.id.txtSearchDrugs));
        assertEquals("By Category", text(home, R.id.txtByCategory));
        assertTrue(text(home, R.id.txtHomeSummary).startsWith("Search drugs"));
        // Home registers a receiver for the billing purchases-updated broadcast while it starts.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")).isEmpty());
        assertFalse(Home.mSubscribedToFullFeatures);
        // Home still ends up finishing after it builds its screen; StartApp prints the same check.
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuLeadsHomeAndToAbout() {
        SearchDrugs screen = start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_DRUG");
        // Both choices take the same round trip: the menu button starts Menu for a result, the
        // choice finishes Menu with RESULT_OK, and the result is handed back to the screen, which
        // then starts the chosen screen.
        for (int choice : new int[] {R.id.rlHome, R.id.rlAbout}) {
            click(screen, R.id.imgMenu);
            Intent request = started(screen);
            Menu menu = Robolectric.buildActivity(Menu.class, request).setup().get();
            click(menu, choice);
            assertTrue(menu.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(menu).getResultIntent());

            Intent next = started(screen);
            if (choice == R.id.rlHome) {
                assertEquals(Home.class.getName(), next.getComponent().getClassName());
                // Home is reached with CLEAR_TOP, so the screens above it in the back stack are
                // dropped.
                assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            } else {
                assertEquals(About.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLinks() {
        About about = start(About.class);
        // The version text must be "Version: 1.0 - " followed by a date of two digits, two digits
        // and four digits; the text itself serves as the failure message.
        assertTrue(text(about, R.id.txtVersion), text(about, R.id.txtVersion).matches("Version: 1\\.0 - \\d\\d/\\d\\d/\\d{4}"));

        click(about, R.id.txtFB);
        assertEquals("https://www.facebook.com/ExampleAppPage", started(about).getDataString());

        click(about, R.id.txtMarketRate);
        assertEquals("market://details?id=welvivex.apps.easydrugs", started(about).getDataString());

        // Without a store app the market link falls back to the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=welvivex.apps.easydrugs"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(about, R.id.txtMarketUpdates);
        assertEquals(web.getDataString(), started(about).getDataString());
    }

    @Test
    public void purchaseStaysUnpaidAndTheBroadcastQueriesTheInventoryAgain() {
        Home home = start(Home.class);
        click(home, R.id.rlByCategory);
        // Unpaid, the entry opens nothing and shows the purchase alert instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.onetime_purchase_alert_msg), shadowOf(alert).getMessage().toString());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With no store service under Robolectric, the purchase ends in "Billing unavailable",
        // logged under the EasyDrug tag.
        assertTrue(ShadowLog.getLogsForTag("EasyDrug").stream()
                .anyMatch(log -> log.msg.startsWith("Purchase finished: IabResult: Billing unavailable")));
        assertFalse(Home.mSubscribedToFullFeatures);

        // Set to paid by hand so that the check below can see the inventory query reset it.
        Home.mSubscribedToFullFeatures = true;
        home.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        // The purchases-updated broadcast makes Home query the inventory again, which finds
        // nothing and sets the flag back to false.
        assertFalse("the inventory was queried again", Home.mSubscribedToFullFeatures);
    }

    @Test
    public void facebookInvitationIsShownUntilAccepted() {
        AlertDialog invitation = null;
        SearchDrugs screen = null;
        // The invitation is not shown on every start, so the screen is started until one start
        // shows a dialog, up to 80 times; if none does, invitation stays null and the assertion
        // below fails.
        for (int i = 0; i < 80 && invitation == null; i++) {
            screen = start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_DRUG");
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing()) invitation = latest;
        }
        assertEquals("We miss you!", shadowOf(invitation).getTitle().toString());

        invitation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting stores INVITED_TO_FB in the default preferences and opens the page.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("INVITED_TO_FB", false));
        assertEquals("https://www.facebook.com/examplepage", started(screen).getDataString());

        ShadowAlertDialog.reset();
        // Once the preference is set, asking again shows no dialog.
        screen.showFBInvitation();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicUsesTheArabicFontAndAlignsViewsRight() {
        Home home = start(Home.class);
        assertEquals("Home", text(home, R.id.txtScreenTitle));
        // Under the ar qualifier, Home uses a regular typeface that differs from its English one.
        assertNotEquals(home.typefaceRegularEn, home.typefaceRegular);

        TextView label = home.findViewById(R.id.txtByCompany);
        // In right-to-left layout the label is right aligned and placed left of its icon, and the
        // icon is moved from the parent's left edge to its right edge with a right margin of 40.
        assertEquals(Gravity.RIGHT, label.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(R.id.imgByCompany, ((RelativeLayout.LayoutParams) label.getLayoutParams()).getRule(RelativeLayout.LEFT_OF));
        RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) home.findViewById(R.id.imgByCompany).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, icon.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(0, icon.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(40, icon.rightMargin);

        // Every other screen runs its handleRTL and goes on to set its title.
        assertEquals("Search Drugs", text(start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_DRUG"), R.id.txtScreenTitle));
        assertEquals("Categories", text(start(CategoryList.class), R.id.txtScreenTitle));
        assertEquals("Companies", text(start(CompanyList.class), R.id.txtScreenTitle));
        assertEquals("Products", text(start(DrugList.class, "DRUG_LIST_TYPE", "INTENT_DRUG_LIST_TYPE_FAVORITES"), R.id.txtScreenTitle));
        assertEquals("Active Ingredients", text(start(AIList.class), R.id.txtScreenTitle));
        assertEquals("Details", text(start(DrugDetails.class, "INTENT_DRUG_ID", "1"), R.id.txtScreenTitle));
        AIDetails ai = start(AIDetails.class, "INTENT_AI_ID", "1");
        // On AIDetails and Menu, one label each is checked to confirm that its rule now places it
        // to the left of its icon.
        assertEquals(R.id.imgTitleExternalLinks, ((RelativeLayout.LayoutParams) ai.findViewById(R.id.txtTitleExternalLinks).getLayoutParams()).getRule(RelativeLayout.LEFT_OF));
        Menu menu = start(Menu.class);
        assertEquals(R.id.imgAbout, ((RelativeLayout.LayoutParams) menu.findViewById(R.id.txtAbout).getLayoutParams()).getRule(RelativeLayout.LEFT_OF));
        About about = start(About.class);
        assertEquals(Gravity.RIGHT, ((TextView) about.findViewById(R.id.txtPartner)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
