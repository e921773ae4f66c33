/*
 * Shows a list of AI records whose source is chosen by the launching intent: all of them, a stored
 * favorites or recent list, a keyword search, or a fuzzy smart search run on a background task.
 * getResult picks the source and, for every path except the smart search, calls bindResult itself.
 * The AsyncTask instead stores its best matches in the shared result field and calls bindResult
 * from onPostExecute. bindResult groups rows under letter section headers through the adapter and
 * indexer, and only for the full list builds a side index that scrolls the ListView. Tapping a row
 * opens AIDetails with the row id.
 */
package welvivex.apps.easydrugs.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.adapters.IndexedAIAdapter;
import welvivex.apps.easydrugs.adapters.ListViewAlphabeticalIndexer;
import welvivex.apps.easydrugs.entities.AI;
import welvivex.apps.easydrugs.managers.CustomListManager;
import welvivex.apps.easydrugs.managers.DataManager;
import welvivex.apps.easydrugs.managers.SmartSearchHelper;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

import yogurt.apps.utils.RTLHelper;

public class AIList extends MasterActivity implements MasterInterface {

    TextView txtScreenSummary;
    ListView lvAIs;
    /**
     * Shared by getResult, the search task and bindResult; null here makes bindResult show the
     * no-results text instead of building a list.
     */
    List<AI> result;
    LinearLayout llSideIndexer;
    /**
     * Stays true only when getResult loads every AI; bindResult reads it to choose between
     * building the side index and moving the list under the title separator.
     */
    boolean allAIs = true;
    /**
     * The search task replaces this dialog at each phase, so onDestroy always dismisses whichever
     * one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Held so onDestroy can cancel a search that is still running.
     */
    GetAIsWithSimilarNameAsync getAIsWithSimilarNameAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ai_list);

            initViews();
            setFonts();

            if (onArabic())
                handleRTL();

            super.setScreenTitle(getString(R.string.ais));

            // Must follow initViews, because bindResult, reached directly or through the task,
            // uses lvAIs, txtScreenSummary and llSideIndexer.
            getResult();

            boolean isFull = Home.mSubscribedToFullFeatures;

        } catch (Exception ex) {
            super.handleExcepion(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // A search still running belongs to this screen: it stops, and its dialog goes with it.
        if (getAIsWithSimilarNameAsync != null)
            getAIsWithSimilarNameAsync.cancel(false);
        // cancel(false) does not interrupt doInBackground, but AsyncTask then skips onPostExecute,
        // so the dialog that method would dismiss is dismissed here.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    public void initViews() {

        super.initViews();

        lvAIs = (ListView) findViewById(R.id.lvAIs);
        // The click listener is attached only when the layout contains lvAIs.
        if (lvAIs != null) {
            lvAIs.setOnItemClickListener(onlvAIsListItemClickListener);
        }

        txtScreenSummary = (TextView) findViewById(R.id.txtScreenSummary);
        llSideIndexer = (LinearLayout) findViewById(R.id.llSideIndexer);

    }

    public void setFonts() {
        super.setFonts();
        txtScreenSummary.setTypeface(typefaceRegular);

    }

    /**
     * The id is the adapter's item id for the tapped row; it is sent as a string under
     * INTENT_AI_ID, together with the AI list type. Failures are only printed, not passed to
     * handleExcepion.
     */
    AdapterView.OnItemClickListener onlvAIsListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {

                Intent intent = new Intent(AIList.this, AIDetails.class);
                intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_AI);
                intent.putExtra(Constants.INTENT_AI_ID, String.valueOf(id));
                startActivity(intent);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());

            }
        }
    };

    /**
     * This field is initialised when the activity is constructed, before onCreate, so it is
     * already set when buildSideIndex attaches it. Each index view's tag holds the list position
     * its letter points to, and selecting that position scrolls the list to the section.
     */
    View.OnClickListener onIndexItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                lvAIs.setSelection(Integer.parseInt(v.getTag().toString()));

            } catch (Exception ex) {
                AIList.super.handleExcepion(ex);

            }
        }
    };

    // get screen parameters
    private void getResult() {
        // Missing extras and a missing list type both count as empty, which loads every AI.
        boolean isEmpty;
        String type;
        if (getIntent().getExtras() == null) {
            isEmpty = true;
            type = null;
        } else {
            isEmpty = false;
            type = getIntent().getExtras().getString(
                    Constants.INTENT_DRUG_LIST_TYPE);

            if (type == null)
                isEmpty = true;
        }

        DataManager data = new DataManager(this);
        if (isEmpty) {
            result = data.getAllAIs();
        } else {
            // type is non-null here. Favorites and recent are checked before the keyword, so for
            // those two types a keyword extra is ignored. A type that matches nothing and has no
            // keyword leaves result unset, so bindResult shows the no-results text.
            if (type.equals(Constants.INTENT_DRUG_LIST_TYPE_FAVORITES)) {
                allAIs = false;
                // The anonymous TypeToken subclass carries the generic type List<AI> at runtime,
                // which Gson needs to rebuild the stored list.
                CustomListManager<AI> m = new CustomListManager<AI>(new TypeToken<List<AI>>() {
                }, CustomListManager.LISTNAME_FAVORITE_AIS, AIList.this);
                result = m.getList();

            } else if (type.equals(Constants.INTENT_DRUG_LIST_TYPE_RECENT)) {
                allAIs = false;
                CustomListManager<AI> m = new CustomListManager<AI>(
                        new TypeToken<List<AI>>() {
                        }, CustomListManager.LISTNAME_RECENT_AIS, AIList.this);
                result = m.getList();


            } else if (getIntent().getExtras().containsKey(Constants.INTENT_KEYWORD)) {

                allAIs = false;
                String keyword = getIntent().getExtras().getString(Constants.INTENT_KEYWORD);

                if (type.equals(Constants.INTENT_DRUG_LIST_TYPE_SMART_SEARCH)) {
                    // A null or blank keyword starts no task, yet the return below still skips
                    // bindResult, so the list gets no adapter.
                    if (keyword != null && keyword.trim().length() > 0) {
                        try {
                            getAIsWithSimilarNameAsync = new GetAIsWithSimilarNameAsync();
                            getAIsWithSimilarNameAsync.execute(keyword);
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                    // the async task binds the result itself
                    return;
                } else {
                    // Any type with a keyword other than smart search uses the plain search.
                    result = data.searchAIs(keyword);

                }
            }
        }
        // Reached on every path except the smart search.
        bindResult();
    }

    // to populate the list with result
    private void bindResult() {

        // No stored list yet, or a failed smart search
        if (result == null) {
            informNoResult();
            return;
        }

        // list
        ListViewAlphabeticalIndexer indexer = new ListViewAlphabeticalIndexer();
        // The indexer is handed to the adapter and read afterwards by buildSideIndex for its
        // letters and positions.
        IndexedAIAdapter adapter = new IndexedAIAdapter(this, indexer);

        // Each name is compared only with the one before it, so the input is expected to be sorted
        // by name. Example with "Abc", "Axe", "1x", "Bee": "Abc" is first and gets a header; "Axe"
        // shares 'a' and gets none; "1x" differs but is not a to z, so it gets none; "Bee" differs
        // and is a letter, so it gets a header. The first item is headed even when it starts with
        // a digit. An empty name throws StringIndexOutOfBoundsException at charAt(0).
        for (int i = 0; i < result.size(); i++) {

            AI curAI = result.get(i);

            if (i == 0) {
                adapter.addSectionHeaderItem(curAI);
                adapter.addItem(curAI);
            } else {

                AI prevAI = result.get(i - 1);

                // Lower-casing with Locale.ENGLISH puts 'A' and 'a' in one group whatever the
                // device locale is.
                char curIndex = curAI.getName().toLowerCase(Locale.ENGLISH)
                        .charAt(0);
                char prevIndex = prevAI.getName().toLowerCase(Locale.ENGLISH)
                        .charAt(0);

                if (curIndex == prevIndex) {
                    adapter.addItem(curAI);
                } else if (curIndex != prevIndex) {
                    if (curIndex >= 'a' && curIndex <= 'z') {
                        adapter.addSectionHeaderItem(curAI);
                        adapter.addItem(curAI);
                    } else {
                        adapter.addItem(curAI);
                    }
                }
            }
        }

        lvAIs.setAdapter(adapter);

        // New layout params replace the ones from the layout file, so for filtered lists the only
        // rule that remains is to sit below txtTitleSeparator.
        if (allAIs) {
            buildSideIndex(indexer);
        } else {
            // set margin to match the screen title
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.txtTitleSeparator);

            lvAIs.setLayoutParams(params);
        }

        // A non-null empty list still gets an empty adapter before the no-results text is shown.
        if (result.size() == 0)
            informNoResult();

    }

    public void informNoResult() {
        this.txtScreenSummary.setText(super.getString(R.string.no_results_to_display));
    }

    /**
     * Adds one view per indexer entry to llSideIndexer without clearing the views already there.
     * The id 2345 + i keeps each view's id distinct, and setTextSize(25) is in scaled pixels while
     * the padding is in raw pixels.
     */
    private void buildSideIndex(ListViewAlphabeticalIndexer indexer) {

        for (int i = 0; i < indexer.getSize(); i++) {
            TextView textView = new TextView(this);
            textView.setId(2345 + i);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(indexer.getIndexString(i));
            textView.setTag(indexer.getIndexPointingPosition(i));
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

    public void handleRTL() {
        RTLHelper.maketxtRTL(txtScreenSummary);

    }

    /**
     * The field allAIs here hides the activity's boolean of the same name, so inside the task it
     * means the loaded list. The task uses one keyword and returns at most the 10 most similar
     * items.
     */
    public class GetAIsWithSimilarNameAsync extends AsyncTask<String, Integer, List<AI>> {

        List<AI> allAIs;
        int index;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work starts; the dialog cannot be
            // dismissed by the user.
            progressDialog = new ProgressDialog(AIList.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.getting_all_available_items_));
            progressDialog.show();
        }

        @Override
        protected List<AI> doInBackground(String... keywords) {
            try {

                // get all AIs
                allAIs = new DataManager(AIList.this).getAllAIs();

                // Progress codes: 0 starts the similarity phase, 1 carries the count scored so far,
                // 2 starts the final selection.
                publishProgress(0, 0);

                SmartSearchHelper smartSearchHelper = new SmartSearchHelper();

                // measure similarity for every AI
                for (index = 0; index < allAIs.size(); index++) {

                    // measure similarity
                    allAIs.get(index).setSimilarity(smartSearchHelper.fuzzyCompareStrings(keywords[0], allAIs.get(index).getName()));

                    // With 250 AIs, for example, the bar moves from 1 to 250 against the maximum
                    // of 250 set in phase 0.
                    publishProgress(1, index + 1);
                }

                publishProgress(2, 0);

                // return top 10
                return smartSearchHelper.getMostSimilarAIs(10, allAIs);
            } catch (Exception ex) {
                // Any failure falls through to return null.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // An update queued before the screen was destroyed shows no new dialog.
            if (isCancelled())
                return;
            // allAIs was assigned before phase 0 was published, so setMax sees the loaded size.
            // The indeterminate dialog is swapped for a horizontal bar.
            if (progress[0] == 0) {
                progressDialog.dismiss();

                progressDialog = new ProgressDialog(AIList.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.checking_similarities_));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(allAIs.size());
                progressDialog.show();
            } else if (progress[0] == 1) {
                progressDialog.setProgress(progress[1]);
            } else if (progress[0] == 2) {
                // Phase 2 swaps the bar for an indeterminate dialog while the best matches are
                // chosen.
                progressDialog.dismiss();

                progressDialog = new ProgressDialog(AIList.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.choosing_most_similar_items_));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(List<AI> result) {

            // A null result from a failed search reaches bindResult, which shows the no-results
            // text.
            progressDialog.dismiss();

            // AIList.this is needed because the parameter is also named result.
            AIList.this.result = result;
            AIList.this.bindResult();

        }
    }
}
