/*
 * Drives three browse screens opened from Home with the paid flag set, checks the lists they show
 * against the bundled data, and follows a selection into the next screen. Shared steps come from
 * Screens: fromHome taps a Home entry and starts the screen it opened, and follow starts whatever
 * the last screen launched.
 */
package welvivex.apps.easydrugs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welvivex.apps.easydrugs.activities.Screens.*;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.entities.Category;

/** Jobs 9, 10 and 11: browsing by category, by company and by active ingredient. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @After
    public void unpaid() {
        // The flag is static, so without this reset a later test in the same run would start paid.
        Home.mSubscribedToFullFeatures = false;
    }

    /**
     * Reads the spinner's adapter items, including the placeholder at position 0, as category
     * names.
     */
    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(((Category) spinner.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static List<String> index(LinearLayout sideIndex) {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < sideIndex.getChildCount(); i++) {
            // Each letter's view id is checked to be 2345 plus its position, so the letter views
            // carry ids numbered in order.
            assertEquals(2345 + i, sideIndex.getChildAt(i).getId());
            letters.add(((TextView) sideIndex.getChildAt(i)).getText().toString());
        }
        return letters;
    }

    @Test
    public void categoryBrowseFillsSubCategoriesAndOpensTheirDrugs() {
        CategoryList screen = fromHome(R.id.rlByCategory, true, CategoryList.class);
        Spinner parent = screen.findViewById(R.id.comboParentCategory);
        Spinner sub = screen.findViewById(R.id.comboSubCategory);
        assertEquals(Arrays.asList("Select Parent Category...", "Analgesics", "Antibiotics", "Digestive and Metabolic", "Respiratory"), names(parent));
        // The sub spinner stays disabled until a parent category is picked.
        assertFalse(sub.isEnabled());

        click(screen, R.id.txtBtnBrowse);
        assertEquals("Please select a category and a sub category", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        parent.setSelection(1);
        // Selection listeners are posted to the main looper, so the looper is run before the sub
        // spinner is checked.
        idle();
        assertTrue(sub.isEnabled());
        assertEquals(Arrays.asList("Select Sub Category...", "Anti-inflammatory", "Painkillers"), names(sub));
        click(screen, R.id.txtBtnBrowse);
        // A parent with no sub category picked still opens nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        sub.setSelection(1);
        click(screen, R.id.txtBtnBrowse);
        assertEquals(Arrays.asList("Brufen 400 mg", "Brufen 600 mg", "Cataflam 50 mg"),
                rows(follow(screen, DrugList.class).findViewById(R.id.lvDrugs), R.id.txtName));
    }

    @Test
    public void companyBrowseListsCompaniesUnderLettersWithASideIndex() {
        CompanyList screen = fromHome(R.id.rlByCompany, true, CompanyList.class);
        ListView lvCompanies = screen.findViewById(R.id.lvCompanies);
        assertEquals(Arrays.asList("#", "3A Pharma", "A", "Alexandria Pharma", "Amoun", "B", "Bayer", "E", "EIPICO",
                "G", "GSK", "N", "Novartis", "P", "Pfizer", "Pharco", "S", "Sigma"), rows(lvCompanies, R.id.txtName));
        LinearLayout sideIndex = screen.findViewById(R.id.llSideIndexer);
        assertEquals(Arrays.asList("#", "A", "B", "E", "G", "N", "P", "S"), index(sideIndex));

        // Child 6 is "P"; its click scrolls the list so that the P header, at row 13, is the first
        // visible row.
        sideIndex.getChildAt(6).performClick();
        idle();
        assertEquals(13, lvCompanies.getFirstVisiblePosition());

        // Row 6 is Bayer, and the item id passed is the adapter's id for that row, as a real tap
        // would pass.
        lvCompanies.performItemClick(null, 6, lvCompanies.getAdapter().getItemId(6));
        assertEquals(Arrays.asList("Claritine 10 mg"), rows(follow(screen, DrugList.class).findViewById(R.id.lvDrugs), R.id.txtName));
    }

    @Test
    public void ingredientBrowseListsAllUnderLettersAndOpensDetails() {
        AIList screen = fromHome(R.id.rlByActiveIngredient, true, AIList.class);
        ListView lvAIs = screen.findViewById(R.id.lvAIs);
        List<String> rows = rows(lvAIs, R.id.txtName);
        assertEquals(Arrays.asList("A", "Amoxicillin", "Atorvastatin", "Azithromycin", "C", "Caffeine"), rows.subList(0, 6));
        // 14 ingredients plus 9 letter headers, one for each side index letter.
        assertEquals(14 + 9, rows.size());
        assertEquals(Arrays.asList("A", "C", "D", "I", "L", "M", "O", "P", "S"), index(screen.findViewById(R.id.llSideIndexer)));

        // Row 2 is Atorvastatin, below the A header and Amoxicillin.
        lvAIs.performItemClick(null, 2, lvAIs.getAdapter().getItemId(2));
        assertEquals("Atorvastatin", text(follow(screen, AIDetails.class), R.id.txtName));
    }
}
