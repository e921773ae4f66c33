/*
 * Robolectric unit tests of the rules beneath the screens. They cover SmartSearchHelper's name
 * cleaning, letter-pair score and top-N choice; CustomListManager's stored lists; and
 * DataManager's queries on the bundled database. They also cover the letter index kept by
 * IndexedAIAdapter and the domain taken from a search-result link by OnlineReferencesManager. Each
 * stored list is read back through a new CustomListManager, which shows the data reached storage
 * and not just the first manager's memory.
 */
package welvivex.apps.easydrugs.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.adapters.IndexedAIAdapter;
import welvivex.apps.easydrugs.adapters.ListViewAlphabeticalIndexer;
import welvivex.apps.easydrugs.entities.AI;
import welvivex.apps.easydrugs.entities.Category;
import welvivex.apps.easydrugs.entities.Drug;

/** The rules that the jobs rest on: smart search, stored lists, queries, indexes and links. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Robolectric gives each test a fresh application, so stored lists start unwritten.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SmartSearchHelper helper = new SmartSearchHelper();

    /**
     * Sets just the fields the rules read: the id for identity, the name and the similarity for
     * ranking.
     */
    private static Drug drug(long id, String name, float similarity) {
        Drug drug = new Drug();
        drug.setId(id);
        drug.setName(name);
        drug.setSimilarity(similarity);
        return drug;
    }

    private static List<String> names(List<Drug> drugs) {
        List<String> names = new ArrayList<>();
        for (Drug drug : drugs) names.add(drug.getName());
        return names;
    }

    @Test
    public void cleanDrugNameCutsTheDoseAndWhatFollows() {
        // Outer spaces go, and so does the text from the first number on, with the space before
        // it.
        assertEquals("Panadol Extra", helper.cleanDrugName(" Panadol Extra 500 mg "));
        assertEquals("Brufen", helper.cleanDrugName("Brufen  400 mg"));
        assertEquals("Congestal", helper.cleanDrugName("Congestal"));
    }

    @Test
    public void compareStringsCountsSharedLetterPairsIgnoringCase() {
        // "ABC" has pairs AB and BC, "abd" has AB and BD; one pair is shared out of four, so 2 × 1
        // / (2 + 2) = 0.5.
        assertEquals(0.5, helper.compareStrings("ABC", "abd"), 1e-9);
        // The double space changes nothing, so pairs are taken within words and spaces add none.
        assertEquals(1.0, helper.compareStrings("Panadol Extra", "panadol  extra"), 1e-9);
        // Each pair of the second string matches once only.
        assertEquals(0.5, helper.compareStrings("AAAA", "AA"), 1e-9);
    }

    @Test
    public void mostSimilarCountsTheDosesOfOneDrugOnce() {
        List<Drug> drugs = new ArrayList<>(Arrays.asList(drug(1, "Zyrtec 10 mg", .2f), drug(2, "Brufen 400 mg", .9f),
                drug(3, "Cataflam 50 mg", .5f), drug(4, "Brufen 600 mg", .8f), drug(5, "Losec 20 mg", .1f)));
        // Asked for two names: Brufen (0.9 and 0.8 for its two doses) and Cataflam (0.5), so three
        // drugs come back in falling order.
        assertEquals(Arrays.asList("Brufen 400 mg", "Brufen 600 mg", "Cataflam 50 mg"), names(helper.getMostSimilarDrugs(2, drugs)));

        List<AI> ais = new ArrayList<>();
        for (String name : new String[] {"Caffeine", "Paracetamol", "Ibuprofen"}) {
            AI ai = new AI();
            ai.setName(name);
            // Similarity is set to the name's length: Paracetamol 11, Ibuprofen 9, Caffeine 8, so
            // the two longest names win.
            ai.setSimilarity(name.length());
            ais.add(ai);
        }
        List<AI> top = helper.getMostSimilarAIs(2, ais);
        assertEquals("Paracetamol", top.get(0).getName());
        assertEquals("Ibuprofen", top.get(1).getName());
        assertEquals(2, top.size());

        // Fewer names than asked for, or just as many: all of them come back.
        assertEquals(5, helper.getMostSimilarDrugs(10, drugs).size());
        assertEquals(3, helper.getMostSimilarAIs(3, ais).size());
    }

    @Test
    public void storedListsKeepTheNewestFirstAndFindItemsById() {
        // Lets Gson rebuild the generic List<Drug> from storage.
        TypeToken<List<Drug>> type = new TypeToken<List<Drug>>() {};
        CustomListManager<Drug> recent = new CustomListManager<>(type, "LISTNAME_RECENT_DRUGS", context);
        // A list never written reads as null, not as an empty list.
        assertNull(recent.getList());
        assertFalse(recent.contains(drug(1, "Panadol 500 mg", 0)));

        // Adding 101 items to a list capped at 100 with the newest first drops id 1 and leaves ids
        // 101 down to 2.
        for (int id = 1; id <= 101; id++) {
            recent.add(drug(id, "Drug " + id, 0));
        }
        List<Drug> stored = new CustomListManager<>(type, "LISTNAME_RECENT_DRUGS", context).getList();
        assertEquals(100, stored.size());
        assertEquals(101, stored.get(0).getId());
        assertEquals(2, stored.get(99).getId());

        CustomListManager<Drug> favorites = new CustomListManager<>(type, "LISTNAME_FAVORITE_DRUGS", context);
        favorites.add(drug(7, "Brufen 600 mg", 0));
        favorites.add(drug(3, "Paramol 500 mg", 0));
        favorites.add(drug(7, "Brufen 600 mg", 0));
        // contains and remove match by id, not by name or object; after the repeated add, no id 7
        // is left.
        assertTrue(favorites.contains(drug(7, "another object, same id", 0)));
        favorites.remove(drug(7, "another object, same id", 0));
        assertFalse(favorites.contains(drug(7, "", 0)));
        assertEquals(Arrays.asList("Paramol 500 mg"),
                names(new CustomListManager<>(type, "LISTNAME_FAVORITE_DRUGS", context).getList()));
    }

    @Test
    public void queriesFindCategoriesNamesAndSimilarDrugs() {
        DataManager data = new DataManager(context);
        List<String> parents = new ArrayList<>();
        for (Category category : data.getParentCategories()) parents.add(category.getName());
        // Roots have a 'NULL' or an empty parent.
        assertEquals(Arrays.asList("Analgesics", "Antibiotics", "Digestive and Metabolic", "Respiratory"), parents);
        // Category 2 has two subcategories.
        assertEquals(2, data.getSubCategories(2).size());

        // The match is a substring and ignores case: "ANAD" finds every Panadol.
        assertEquals(Arrays.asList("Panadol 500 mg", "Panadol Extra 500 mg", "Panadol Syrup 120 mg/5ml"), names(data.searchDrugs("ANAD")));

        Drug panadol = data.getDrug("1");
        // Same form and the same one ingredient at the same dose: by price as a number (9.5 before 15.75).
        String similars = data.getDrugSimilars("1", panadol.getFormId(), data.getDrugActiveIngredients("1"));
        // The ids come as a quoted, comma-separated string without drug 1 itself, in the form
        // getDrugsWithIds takes back.
        assertEquals("'2','3'", similars);
        // Sorted as text 15.75 would come before 9.5, so the order proves the price is compared as
        // a number.
        assertEquals(Arrays.asList("Abimol 500 mg", "Paramol 500 mg"),
                names(data.getDrugsWithIds("'3','2'", DBConstants.OrderBy_MedicinePrice)));
        // Both ingredients must match, and no other may be added.
        assertEquals("'10'", data.getDrugSimilars("9", "1", data.getDrugActiveIngredients("9")));
        // When no drug matches, the result is the empty string, not null.
        assertEquals("", data.getDrugSimilars("5", "1", data.getDrugActiveIngredients("5")));
        // An unknown id gives null.
        assertNull(data.getDrugCompany("999"));
        // Congestal is in two categories and is listed once.
        assertEquals(18, data.getAllDrugs().size());
    }

    @Test
    public void indexHeadersUseTheUpperCaseLetterOrHash() {
        ListViewAlphabeticalIndexer indexer = new ListViewAlphabeticalIndexer();
        IndexedAIAdapter adapter = new IndexedAIAdapter(context, indexer);
        for (String name : new String[] {"5-Fluorouracil", "aspirin"}) {
            AI ai = new AI();
            ai.setName(name);
            adapter.addSectionHeaderItem(ai);
            adapter.addItem(ai);
        }
        // "5-Fluorouracil" begins with a digit and goes under "#"; "aspirin" goes under the
        // upper-case "A".
        assertEquals("#", indexer.getIndexString(0));
        assertEquals("A", indexer.getIndexString(1));
        // Each name adds a header row and then an item row, so the rows are #, 5-Fluorouracil, A,
        // aspirin, and section 1 points at row 2, the "A" header.
        assertEquals(Integer.valueOf(2), indexer.getIndexPointingPosition(1));
        // View type 1 marks a header row, which shows its letter in txtHeaderTitle.
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals("A", ((TextView) adapter.getView(2, null, null).findViewById(R.id.txtHeaderTitle)).getText().toString());
    }

    @Test
    public void domainNameIsTakenFromASearchResultLink() {
        OnlineReferencesManager manager = new OnlineReferencesManager(context);
        // The host after "q=" is taken up to the next slash and put in lower case.
        assertEquals("reference.medscape.com", manager.getDomainName("/url?q=https://Reference.Medscape.com/drug/tylenol-343&sa=U"));
        // A link with no web address gives an empty string.
        assertEquals("", manager.getDomainName("/search?q"));
    }
}
