/*
 * Shows every company in alphabetic sections, with a side index of letters that scrolls the list.
 * populateList runs once from onCreate, after initViews has found the views. It fills an indexed
 * adapter with header and item rows, then builds the side index from the same indexer. Tapping a
 * company checks adsCanShow and then either calls alertNoInternet or opens DrugList filtered by
 * that company's id.
 */
package welvivex.apps.easydrugs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.adapters.IndexedCompanyAdapter;
import welvivex.apps.easydrugs.adapters.ListViewAlphabeticalIndexer;
import welvivex.apps.easydrugs.entities.Company;
import welvivex.apps.easydrugs.managers.DataManager;

import java.util.List;
import java.util.Locale;

import yogurt.apps.utils.RTLHelper;

public class CompanyList extends MasterActivity implements MasterInterface {

    TextView txtScreenSummary;
    ListView lvCompanies;
    LinearLayout llSideIndexer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_company_list);

            initViews();
            setFonts();

            if (onArabic())
                handleRTL();

            super.setScreenTitle(getString(R.string.companies));

            // bind lists
            populateList();

            boolean isFull = Home.mSubscribedToFullFeatures;

        } catch (Exception ex) {
            super.handleExcepion(ex);
        }
    }

    public void initViews() {

        super.initViews();

        lvCompanies = (ListView) findViewById(R.id.lvCompanies);
        if (lvCompanies != null) {
            lvCompanies.setOnItemClickListener(onlvCompaniesListItemClickListener);
        }

        txtScreenSummary = (TextView) findViewById(R.id.txtScreenSummary);
        llSideIndexer = (LinearLayout) findViewById(R.id.llSideIndexer);
    }

    public void setFonts() {
        super.setFonts();
        txtScreenSummary.setTypeface(typefaceRegular);

    }

    // to populate the lists with data
    private void populateList() {
        // An empty result leaves both the list and the side index empty, and no no-results text is
        // shown.
        List<Company> result = new DataManager(this).getAllCompanies();

        // list
        ListViewAlphabeticalIndexer indexer = new ListViewAlphabeticalIndexer();
        IndexedCompanyAdapter adapter = new IndexedCompanyAdapter(this, indexer);

        // Each name is compared only with the previous one, so the companies are expected to be
        // sorted by name. With "Aaa", "Abb", "_c", "Bcc": "Aaa" is first and gets a header; "Abb"
        // shares 'a' and gets none; "_c" is not a to z and gets none; "Bcc" is a new letter and
        // gets a header. An empty name throws at charAt(0).
        for (int i = 0; i < result.size(); i++) {

            Company curCompany = result.get(i);

            if (i == 0) {
                adapter.addSectionHeaderItem(curCompany);
                adapter.addItem(curCompany);
            } else {

                Company prevCompany = result.get(i - 1);

                // Locale.ENGLISH keeps upper and lower case in one group whatever the device
                // locale is.
                char curIndex = curCompany.getName().toLowerCase(Locale.ENGLISH)
                        .charAt(0);
                char prevIndex = prevCompany.getName().toLowerCase(Locale.ENGLISH)
                        .charAt(0);

                if (curIndex == prevIndex) {
                    adapter.addItem(curCompany);
                } else if (curIndex != prevIndex) {
                    if (curIndex >= 'a' && curIndex <= 'z') {
                        adapter.addSectionHeaderItem(curCompany);
                        adapter.addItem(curCompany);
                    } else {
                        adapter.addItem(curCompany);
                    }
                }


            }
        }

        lvCompanies.setAdapter(adapter);

        // This list is always complete, so the side index is always built.
        buildSideIndex(indexer);
    }

    private void buildSideIndex(ListViewAlphabeticalIndexer indexer) {

        for (int i = 0; i < indexer.getSize(); i++) {
            TextView textView = new TextView(this);
            // The id 2345 + i keeps each index view's id distinct.
            textView.setId(2345 + i);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(indexer.getIndexString(i));
            // onIndexItemClickListener parses this tag to scroll the list to the letter's section.
            textView.setTag(indexer.getIndexPointingPosition(i));

            // setTextSize(float) uses scaled pixels, while the padding below is in raw pixels.
            textView.setTextSize(25);
            textView.setTypeface(typefaceBoldEn);
            textView.setTextColor(getResources().getColor(R.color.appWhite));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 5, 0, 5); // in pixels (left, top, right, bottom)

            textView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.custom_index_button_bg));
            textView.setOnClickListener(onIndexItemClickListener);

            // add text view to layout
            llSideIndexer.addView(textView);
        }
    }

    /**
     * The id is the adapter's item id for the row, passed as a string under INTENT_COMPANY with
     * the company list type.
     */
    AdapterView.OnItemClickListener onlvCompaniesListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {

                if (!adsCanShow())
                    alertNoInternet();
                else {
                    Intent intent = new Intent(CompanyList.this,
                            DrugList.class);
                    intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_COMPANY);
                    intent.putExtra(Constants.INTENT_COMPANY, String.valueOf(id));
                    startActivity(intent);
                }
            } catch (Exception ex) {
                handleExcepion(ex);

            }
        }
    };

    /**
     * This field is initialised when the activity is constructed, so it is already set when
     * buildSideIndex attaches it in onCreate. It has no try block, unlike the row listener.
     */
    View.OnClickListener onIndexItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            lvCompanies.setSelection(Integer.parseInt(v.getTag().toString()));
        }
    };

    public void handleRTL() {
        RTLHelper.maketxtRTL(txtScreenSummary);
    }
}
