/*
 * Robolectric tests that drive the search screens from the user's side. Each test opens a screen
 * through the helpers imported from Screens, enters or picks a keyword, follows the screen that
 * opens next and reads its ListView rows as text. The tests cover plain search, smart search with
 * its three progress dialogs, the help dialog and its stored preference, and the recent lists
 * built from opened detail screens. They also cover DrugList's saved state across a rotation, both
 * after its search finished and while it still runs.
 */
package welvivex.apps.easydrugs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welvivex.apps.easydrugs.activities.Screens.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.entities.Drug;

/** Jobs 4, 5, 6, 7 and 19: searches, smart search, recents and rotation. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs after every test so that the next one starts unpaid, whatever the one before set on the
     * static flag.
     */
    @After
    public void unpaid() {
        Home.mSubscribedToFullFeatures = false;
    }

    @Test
    public void searchDrugsByNameListsMatchesWithFormAndPrice() {
        SearchDrugs search = fromHome(R.id.rlSearchDrugs, false, SearchDrugs.class);
        assertEquals("Search Drugs", text(search, R.id.txtScreenTitle));
        AutoCompleteTextView editSearch = search.findViewById(R.id.editSearch);
        // The suggestions are already loaded when the screen opens, before anything is typed: 18
        // drug entries.
        assertEquals(18, editSearch.getAdapter().getCount());

        // Two characters are below the three-character minimum, so the search shows a toast and no
        // screen is started.
        editSearch.setText("pa");
        click(search, R.id.rlBtnSearch);
        assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Three characters pass the check; the three Panadol names come back with form and price
        // in matching rows, so the lists line up index by index.
        editSearch.setText("pan");
        click(search, R.id.rlBtnSearch);
        DrugList list = follow(search, DrugList.class);
        ListView lvDrugs = list.findViewById(R.id.lvDrugs);
        assertEquals(Arrays.asList("Panadol 500 mg", "Panadol Extra 500 mg", "Panadol Syrup 120 mg/5ml"), rows(lvDrugs, R.id.txtName));
        assertEquals(Arrays.asList("Tablets", "Tablets", "Syrup"), rows(lvDrugs, R.id.txtForm));
        assertEquals(Arrays.asList("12", "20", "18"), rows(lvDrugs, R.id.txtPrice));

        // Picking an autocomplete entry searches for it at once.
        editSearch.setText("Brufen 600 mg");
        // The listener is called directly with a null parent and position 0; the single exact row
        // that comes back shows the search uses the text already in the field.
        editSearch.getOnItemClickListener().onItemClick(null, new View(search), 0, 0);
        assertEquals(Arrays.asList("Brufen 600 mg"), rows(follow(search, DrugList.class).findViewById(R.id.lvDrugs), R.id.txtName));

        // A keyword with no match still opens the list, which shows the summary text instead of
        // rows.
        editSearch.setText("xyz");
        click(search, R.id.rlBtnSearch);
        assertEquals("No results to display", text(follow(search, DrugList.class), R.id.txtScreenSummary));
    }

    @Test
    public void searchActiveIngredientsListsMatchesUnderLetterHeaders() {
        SearchDrugs search = fromHome(R.id.rlSearchActiveIngredients, true, SearchDrugs.class);
        assertEquals("Search Active Ingredients", text(search, R.id.txtScreenTitle));
        AutoCompleteTextView editSearch = search.findViewById(R.id.editSearch);
        // The suggestions hold the 14 active ingredients.
        assertEquals(14, editSearch.getAdapter().getCount());

        // Four ingredients contain "ine", and each first letter gets a header row before its
        // names, so the list has seven rows for four matches.
        editSearch.setText("ine");
        click(search, R.id.rlBtnSearch);
        AIList list = follow(search, AIList.class);
        assertEquals(Arrays.asList("C", "Caffeine", "Cetirizine", "L", "Loratadine", "P", "Pseudoephedrine"),
                rows(list.findViewById(R.id.lvAIs), R.id.txtName));
    }

    /**
     * Runs a smart search of the given SEARCH_TYPE from a fresh screen with full features on,
     * waits until its three stages have each shown their progress dialog and the last one has
     * closed, checks the messages in order and returns the result screen.
     */
    private static <T extends android.app.Activity> T smartSearch(String type, String keyword, Class<T> listScreen) throws Exception {
        SearchDrugs search = start(SearchDrugs.class, "SEARCH_TYPE", type);
        search.mSubscribedToFullFeatures = true;
        ((EditText) search.findViewById(R.id.editSmartSearch)).setText(keyword);
        click(search, R.id.rlBtnSmartSearch);
        // Clearing the record here means the count of three below holds only dialogs shown after
        // the button was pressed.
        ShadowDialog.reset();
        T list = follow(search, listScreen);
        // The latest dialog being closed marks the end of the last stage, so the result is ready
        // when the wait ends.
        await(() -> ShadowDialog.getShownDialogs().size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        List<String> progress = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
        }
        assertEquals(Arrays.asList("Getting all available items…", "Checking similarities…", "Choosing the most similar items…"), progress);
        return list;
    }

    @Test
    public void smartSearchListsTheTenMostSimilarNames() throws Exception {
        // The misspelt "Brufn" must still rank Brufen first.
        DrugList drugs = smartSearch("SEARCH_TYPE_DRUG", "Brufn", DrugList.class);
        List<String> names = rows(drugs.findViewById(R.id.lvDrugs), R.id.txtName);
        // Both doses of Brufen count as one of the ten.
        assertEquals(11, names.size());
        // Both doses share one rank, so their order is not fixed; only that they fill the first
        // two rows is checked.
        assertTrue(names.subList(0, 2).containsAll(Arrays.asList("Brufen 400 mg", "Brufen 600 mg")));

        AIList ais = smartSearch("SEARCH_TYPE_AI", "Paracetamo", AIList.class);
        List<String> aiNames = rows(ais.findViewById(R.id.lvAIs), R.id.txtName);
        // Row lists of ingredients hold letter headers, so Paracetamol follows its "P" header,
        // while result holds the ten ingredients without headers.
        assertEquals(Arrays.asList("P", "Paracetamol"), aiNames.subList(0, 2));
        assertEquals(10, ais.result.size());
    }

    @Test
    public void smartSearchHelpShowsOnFocusUntilDismissedForGood() {
        SearchDrugs search = start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_DRUG");
        ShadowAlertDialog.reset();
        // Focusing the smart search field shows the help dialog while the preference is unset.
        search.findViewById(R.id.editSmartSearch).requestFocus();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Smart Search", shadowOf(help).getTitle().toString());

        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the button's queued work finish before the preference is read.
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(search).getBoolean("PREF_HELP_SMART_SEARCH", false));
        ShadowAlertDialog.reset();
        // Focus moves away first so that the smart field gains focus anew and its focus handling
        // runs again.
        search.findViewById(R.id.editSearch).requestFocus();
        search.findViewById(R.id.editSmartSearch).requestFocus();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void recentListsShowTheLatestDetailsFirst() {
        // Opening a detail screen records the item. Drug 1 is opened twice but listed once, at the
        // top, since it was opened last: the order 1, 6, 1 gives Panadol 500 mg then Brufen 400
        // mg.
        start(DrugDetails.class, "INTENT_DRUG_ID", "1");
        start(DrugDetails.class, "INTENT_DRUG_ID", "6");
        start(DrugDetails.class, "INTENT_DRUG_ID", "1");
        start(AIDetails.class, "INTENT_AI_ID", "2");

        SearchDrugs search = start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_DRUG");
        search.mSubscribedToFullFeatures = true;
        click(search, R.id.txtRecent);
        assertEquals(Arrays.asList("Panadol 500 mg", "Brufen 400 mg"),
                rows(follow(search, DrugList.class).findViewById(R.id.lvDrugs), R.id.txtName));

        search = start(SearchDrugs.class, "SEARCH_TYPE", "SEARCH_TYPE_AI");
        search.mSubscribedToFullFeatures = true;
        click(search, R.id.txtRecent);
        // Ingredient 2, Ibuprofen, comes under its "I" header.
        assertEquals(Arrays.asList("I", "Ibuprofen"), rows(follow(search, AIList.class).findViewById(R.id.lvAIs), R.id.txtName));
    }

    @Test
    public void rotatedDrugListComesBackFromTheSavedState() throws Exception {
        ActivityController<DrugList> controller = controller(DrugList.class,
                "DRUG_LIST_TYPE", "INTENT_DRUG_LIST_TYPE_SMART_SEARCH", "KEYWORD", "Zyrtek");
        // The smart search runs on opening; the wait holds until its result is set.
        await(() -> controller.get().result != null);
        List<String> before = rows(controller.get().findViewById(R.id.lvDrugs), R.id.txtName);

        // The saved state goes through a Parcel, as it does when Android keeps it for the screen.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Bundles holding Drug objects need the app's class loader before they are read, or
        // Android cannot rebuild the parcelled items.
        restored.setClassLoader(Drug.class.getClassLoader());

        // Clearing the record means that any dialog found below was shown by the rebuilt screen.
        ShadowDialog.reset();
        DrugList rotated = Robolectric.buildActivity(DrugList.class, controller.getIntent()).setup(restored).get();
        // No new search runs: the list is there at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, rows(rotated.findViewById(R.id.lvDrugs), R.id.txtName));
        // Guards against both lists being empty, which would let the equality above pass without
        // proving anything.
        assertFalse(before.isEmpty());

        // Rotated while the search still runs: the new screen searches again, the old one stops.
        PausedExecutorService background = new PausedExecutorService();
        // Async tasks now wait on a paused executor, so the first screen's search has not run when
        // its state is saved and the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<DrugList> running = controller(DrugList.class,
                "DRUG_LIST_TYPE", "INTENT_DRUG_LIST_TYPE_SMART_SEARCH", "KEYWORD", "Zyrtek");
        Bundle unfinished = new Bundle();
        running.saveInstanceState(unfinished);
        running.pause().stop().destroy();
        DrugList again = Robolectric.buildActivity(DrugList.class, running.getIntent()).setup(unfinished).get();
        // Running every queued task finishes the old screen's search and the new one's; idle then
        // lets their results reach the main thread.
        background.runAll();
        idle();
        // The destroyed screen never takes a result, while the rebuilt one shows the same rows as
        // the first run.
        assertNull(running.get().result);
        assertEquals(before, rows(again.findViewById(R.id.lvDrugs), R.id.txtName));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }
}
