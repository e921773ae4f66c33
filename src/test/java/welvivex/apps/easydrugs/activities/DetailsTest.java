/*
 * Exercises the details screens against the bundled data. It covers starring drugs and ingredients
 * and seeing them listed from Home, the contents of a drug's details, similar drugs, an
 * ingredient's drug list, recent searches and an online reference with no network. Paid features
 * are checked twice: unpaid, the tap shows the purchase alert and starts nothing; then the test
 * sets mSubscribedToFullFeatures on that activity and repeats the tap. Screens are started
 * directly with string extras or followed from the intent the previous screen launched.
 */
package welvivex.apps.easydrugs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static welvivex.apps.easydrugs.activities.Screens.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import welvivex.apps.easydrugs.R;

/** Jobs 8, 12, 13, 14 and 15: favourites, drug and ingredient details, similar drugs, online references. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Tells which star drawable is showing by the resource id Robolectric recorded when the
     * drawable was created.
     */
    private static int star(android.app.Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgFavorite)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The message of the newest alert dialog, used to recognise the purchase prompt.
     */
    private static String subscribeAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void favouritesToggleWithTheStarAndListOnHome() {
        Home home = start(Home.class);
        click(home, R.id.rlFavoriteDrugs);
        // Favourites start empty in each test, so Home's favourite lists show the summary text
        // instead of rows.
        assertEquals("No results to display", text(follow(home, DrugList.class), R.id.txtScreenSummary));
        click(home, R.id.rlFavoriteAIs);
        assertEquals("No results to display", text(follow(home, AIList.class), R.id.txtScreenSummary));

        // Drug id 6 is the one listed later as Brufen 400 mg.
        DrugDetails drug = start(DrugDetails.class, "INTENT_DRUG_ID", "6");
        assertEquals(R.drawable.star_empty_100, star(drug));
        click(drug, R.id.imgFavorite);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star_filled_100, star(drug));

        AIDetails ai = start(AIDetails.class, "INTENT_AI_ID", "9");
        click(ai, R.id.imgFavorite);
        assertEquals(R.drawable.star_filled_100, star(ai));

        click(home, R.id.rlFavoriteDrugs);
        assertEquals(Arrays.asList("Brufen 400 mg"), rows(follow(home, DrugList.class).findViewById(R.id.lvDrugs), R.id.txtName));
        click(home, R.id.rlFavoriteAIs);
        // The favourite ingredient list puts a letter header above Cetirizine, the ingredient
        // starred as id 9.
        assertEquals(Arrays.asList("C", "Cetirizine"), rows(follow(home, AIList.class).findViewById(R.id.lvAIs), R.id.txtName));

        // A fresh details screen reads the stored favourite again, so the star starts filled.
        drug = start(DrugDetails.class, "INTENT_DRUG_ID", "6");
        assertEquals(R.drawable.star_filled_100, star(drug));
        click(drug, R.id.imgFavorite);
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star_empty_100, star(drug));
        click(home, R.id.rlFavoriteDrugs);
        assertEquals("No results to display", text(follow(home, DrugList.class), R.id.txtScreenSummary));
    }

    @Test
    public void drugDetailsShowTheDrugItsIngredientsAndCategories() {
        DrugList list = start(DrugList.class, "DRUG_LIST_TYPE", "DRUG_LIST_TYPE_SEARCH", "KEYWORD", "Extra");
        ListView lvDrugs = list.findViewById(R.id.lvDrugs);
        // The search for "Extra" puts Panadol Extra 500 mg at position 0.
        lvDrugs.performItemClick(null, 0, 0);
        DrugDetails drug = follow(list, DrugDetails.class);

        assertEquals("Panadol Extra 500 mg", text(drug, R.id.txtName));
        assertEquals("Tablets", text(drug, R.id.txtForm));
        assertEquals("20", text(drug, R.id.txtPrice));
        assertEquals("GSK", text(drug, R.id.txtCompany));
        LinearLayout ais = drug.findViewById(R.id.llAIs);
        // Ingredients are laid out as name and concentration pairs: two ingredients give four
        // children, with the names at even positions.
        assertEquals(4, ais.getChildCount());
        assertEquals("Caffeine", ((TextView) ais.getChildAt(0)).getText().toString());
        assertEquals("65 mg", ((TextView) ais.getChildAt(1)).getText().toString());
        assertEquals("Paracetamol", ((TextView) ais.getChildAt(2)).getText().toString());

        ais.getChildAt(2).performClick();
        assertEquals("Paracetamol", text(follow(drug, AIDetails.class), R.id.txtName));

        // Tapping the label folds the ingredient list away.
        click(drug, R.id.txtAILabel);
        assertEquals(View.GONE, ais.getVisibility());

        LinearLayout categories = drug.findViewById(R.id.llCategories);
        click(drug, R.id.txtCategoryLabel);
        // Categories are a paid feature: unpaid, the tap shows the alert and the list stays
        // hidden.
        assertEquals(drug.getString(R.string.onetime_purchase_alert_msg), subscribeAlert());
        assertEquals(View.GONE, categories.getVisibility());
        drug.mSubscribedToFullFeatures = true;
        click(drug, R.id.txtCategoryLabel);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals("Painkillers", ((TextView) categories.getChildAt(0)).getText().toString());
        categories.getChildAt(0).performClick();
        // Painkillers holds six drugs in the bundled data.
        assertEquals(6, ((ListView) follow(drug, DrugList.class).findViewById(R.id.lvDrugs)).getCount());

        click(drug, R.id.txtLeaflet);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        // Opening the drug's details earlier put it at the top of the recent drug list.
        SearchDrugs search = start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_DRUG");
        search.mSubscribedToFullFeatures = true;
        click(search, R.id.txtRecent);
        assertEquals("Panadol Extra 500 mg", rows(follow(search, DrugList.class).findViewById(R.id.lvDrugs), R.id.txtName).get(0));
    }

    @Test
    public void similarDrugsShareFormIngredientsAndDoseAndGoByPrice() throws Exception {
        DrugDetails drug = start(DrugDetails.class, "INTENT_DRUG_ID", "1");
        // The similar-drug lookup runs in the background and fills the label when it finishes, so
        // the test keeps running the looper until the label has text.
        await(() -> text(drug, R.id.txtSimilar).length() > 0);
        assertEquals("Similar drugs", text(drug, R.id.txtSimilar));
        click(drug, R.id.rlBtnSimilar);
        assertEquals(drug.getString(R.string.onetime_purchase_alert_msg), subscribeAlert());
        assertNull(shadowOf(drug).getNextStartedActivity());

        drug.mSubscribedToFullFeatures = true;
        click(drug, R.id.rlBtnSimilar);
        DrugList similar = follow(drug, DrugList.class);
        assertEquals(Arrays.asList("Abimol 500 mg", "Paramol 500 mg"), rows(similar.findViewById(R.id.lvDrugs), R.id.txtName));

        DrugDetails lipitor = start(DrugDetails.class, "INTENT_DRUG_ID", "17");
        await(() -> text(lipitor, R.id.txtSimilar).length() > 0);
        // A drug with no match gets a different label text rather than an empty one.
        assertEquals("No similar drugs", text(lipitor, R.id.txtSimilar));
    }

    @Test
    public void ingredientDetailsOpenTheDrugsHoldingIt() {
        AIList all = start(AIList.class);
        ListView lvAIs = all.findViewById(R.id.lvAIs);
        // Row 1 is Amoxicillin, under the A header at row 0.
        lvAIs.performItemClick(null, 1, lvAIs.getAdapter().getItemId(1));
        AIDetails ai = follow(all, AIDetails.class);
        assertEquals("Amoxicillin", text(ai, R.id.txtName));
        assertEquals(R.drawable.star_empty_100, star(ai));

        click(ai, R.id.txtMedicineListLink);
        assertEquals(ai.getString(R.string.onetime_purchase_alert_msg), subscribeAlert());
        ai.mSubscribedToFullFeatures = true;
        click(ai, R.id.txtMedicineListLink);
        assertEquals(Arrays.asList("Augmentin 1 g", "Hibiotic 1 g"),
                rows(follow(ai, DrugList.class).findViewById(R.id.lvDrugs), R.id.txtName));

        SearchDrugs search = start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_AI");
        search.mSubscribedToFullFeatures = true;
        click(search, R.id.txtRecent);
        // Viewing Amoxicillin's details put it in the recent ingredient list, shown under its
        // letter header.
        assertEquals(Arrays.asList("A", "Amoxicillin"), rows(follow(search, AIList.class).findViewById(R.id.lvAIs), R.id.txtName));
    }

    @Test
    public void onlineReferenceWithoutNetworkSaysNotAvailable() throws Exception {
        // Any connection goes to a closed port on this machine: there is no network here.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            AIDetails ai = start(AIDetails.class, "INTENT_AI_ID", "1");
            ai.mSubscribedToFullFeatures = true;
            // Clears earlier dialogs so that the wait below only sees dialogs raised by this tap.
            ShadowAlertDialog.reset();
            click(ai, R.id.rlMedscape);
            // A progress dialog shows while the reference loads; the wait passes over it and stops
            // at the next dialog that is not a progress dialog.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Not available", shadowOf(alert).getTitle().toString());
            assertEquals(ai.getString(R.string.ref_error_no_net), shadowOf(alert).getMessage().toString());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
