/*
 * Lets the user pick a parent category and then a sub category from two spinners, and opens
 * DrugList for the chosen sub category. populateLists puts a placeholder with id -1 at the top of
 * the parent spinner and gives the disabled sub spinner a single blank placeholder, also with id
 * -1. Choosing a real parent loads its sub categories behind another -1 placeholder and enables
 * the sub spinner. openDrugList refuses while either spinner is on a -1 entry, then checks
 * adsCanShow before launching.
 */
package welvivex.apps.easydrugs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.adapters.CategoryAdapter;
import welvivex.apps.easydrugs.entities.Category;
import welvivex.apps.easydrugs.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

public class CategoryList extends MasterActivity implements MasterInterface {

    TextView txtScreenSummary, txtBtnBrowse, txtParentCategoryLabel, txtSubCategoryLabel;
    Spinner comboParentCategory, comboSubCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_category_list);

            initViews();
            setFonts();

            if (onArabic())
                handleRTL();

            super.setScreenTitle(getString(R.string.categories));

            // bind lists
            populateLists();

            boolean isFull = Home.mSubscribedToFullFeatures;

        } catch (Exception ex) {
            super.handleExcepion(ex);
        }
    }

    public void initViews() {
        super.initViews();

        txtScreenSummary = (TextView) findViewById(R.id.txtScreenSummary);
        txtBtnBrowse = (TextView) findViewById(R.id.txtBtnBrowse);
        txtParentCategoryLabel = (TextView) findViewById(R.id.txtParentCategoryLabel);
        txtSubCategoryLabel = (TextView) findViewById(R.id.txtSubCategoryLabel);

        comboParentCategory = (Spinner) findViewById(R.id.comboParentCategory);
        comboSubCategory = (Spinner) findViewById(R.id.comboSubCategory);

        // The listener is attached before populateLists sets the adapter. If the spinner reports
        // its initial selection, that item is the id -1 placeholder, which the listener ignores.
        comboParentCategory.setOnItemSelectedListener(oncomboParentCategoryItemSelectedListener);
    }

    public void setFonts() {
        super.setFonts();

        txtScreenSummary.setTypeface(typefaceRegular);
        txtBtnBrowse.setTypeface(typefaceRegular);
        txtParentCategoryLabel.setTypeface(typefaceRegular);
        txtSubCategoryLabel.setTypeface(typefaceRegular);

    }

    // to populate the spinners
    private void populateLists() {
        //get parent categories
        List<Category> parentCategories = new DataManager(this).getParentCategories();

        //create placeholder list for sub categories
        List<Category> subCategories = new ArrayList<>();

        // create dummy category
        Category categoryDummy = new Category();
        // -1 is the placeholder marker. openDrugList compares getSelectedItemId with -1, so this
        // works only while CategoryAdapter reports the category id as the item id and no real
        // category has id -1.
        categoryDummy.setId(-1);
        categoryDummy.setName("Select Parent Category...");

        // append dummy to start of list
        parentCategories.add(0, categoryDummy);

        // A new object is used so the sub placeholder does not share the parent placeholder's
        // name.
        categoryDummy = new Category();
        categoryDummy.setId(-1);
        categoryDummy.setName(" ");

        //add to empty sub category
        subCategories.add(0, categoryDummy);

        // add items to category spinner
        CategoryAdapter adapter = new CategoryAdapter(this, parentCategories);
        comboParentCategory.setAdapter(adapter);  // set the adapter to provide layout of rows and content

        //assign empty sub categories
        CategoryAdapter subAdapter = new CategoryAdapter(this, subCategories);
        comboSubCategory.setAdapter(subAdapter);

        // The sub spinner stays disabled until a real parent is chosen. Choosing the parent
        // placeholder again later neither disables it nor clears its list.
        comboSubCategory.setEnabled(false);
    }

    public void openDrugList(View view) {
        try {

            // Example: with a parent chosen but the sub spinner still on "Select Sub Category...",
            // the sub id is -1 and the toast is shown. The category check runs before the ads
            // check, so its toast wins when both would apply.
            if (comboParentCategory.getSelectedItemId() == -1 || comboSubCategory.getSelectedItemId() == -1) {
                Toast.makeText(getApplicationContext(), R.string.please_select_category_and_subcategory_, Toast.LENGTH_LONG).show();
                return;
            }

            if (!adsCanShow()) {
                alertNoInternet();
                return;
            }

            // Only the sub category id is passed on, as a string under INTENT_CATEGORY.
            long categoryId = comboSubCategory.getSelectedItemId();


            Intent intent = new Intent(CategoryList.this, DrugList.class);
            intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_CATEGORY);
            intent.putExtra(Constants.INTENT_CATEGORY, String.valueOf(categoryId));
            startActivity(intent);

        } catch (Exception ex) {
            super.handleExcepion(ex);
        }
    }

    AdapterView.OnItemSelectedListener oncomboParentCategoryItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long selectedId) {

            // Assumes every adapter item is a Category.
            Category parentCategory = (Category) parent.getItemAtPosition(position);

            // update sub categories
            if (parentCategory.getId() != -1) {
                comboSubCategory.setEnabled(true);

                // get sub categories
                List<Category> subCategories = new DataManager(
                        CategoryList.this)
                        .getSubCategories(parentCategory.getId());

                // create dummy category
                Category categoryDummy = new Category();
                categoryDummy.setId(-1);
                categoryDummy.setName("Select Sub Category...");

                subCategories.add(0, categoryDummy);

                // add items to sub category spinner
                CategoryAdapter adapter = new CategoryAdapter(
                        CategoryList.this, subCategories);
                // A new adapter puts the sub spinner back on its first item, the placeholder, so a
                // sub category chosen for an earlier parent cannot carry over.
                comboSubCategory.setAdapter(adapter);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void handleRTL() {
        RTLHelper.maketxtRTL(txtScreenSummary);
        RTLHelper.maketxtRTL(txtParentCategoryLabel);
        RTLHelper.maketxtRTL(txtSubCategoryLabel);
    }
}
