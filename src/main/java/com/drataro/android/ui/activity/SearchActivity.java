/*
 * Shows a search screen backed by a SearchRepository of past queries and hands back or opens a
 * chosen query. onCreate builds the list, the repository, the text listeners, the buttons and the
 * RecyclerView in that order, then fills the list from saved state or from the repository. Typing
 * filters the history, and refreshResults switches between the recent-searches panel and the
 * empty-inbox panel. A valid query is stored and returned as the activity result, while tapping a
 * history row starts ExploreListActivity instead. The searchResults list is shared by the
 * listeners, the adapter and the saved-state bundle.
 */
package com.drataro.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.SearchRepository;
import app.model.SearchModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drataro.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchActivity extends AppCompatActivity {

    /**
     * Raw map from view id to the looked-up View, created lazily by findCachedView.
     */
    private HashMap viewCache;

    private EditText searchInput;

    private SearchRepository history;
    /**
     * Built in setupRecyclerView; stays null only if searchResults was null at that point.
     */
    private SearchAdapter adapter;
    private ArrayList<SearchModel> searchResults;

    /**
     * Shared by the delete button, the delete row and the delete icon. It wipes both the stored
     * history and the in-memory list, so refreshResults then sees an empty list, hides the recent
     * panel and shows the inbox panel.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {

            history.clear();
            searchResults.clear();
            showResults(SearchActivity.this, searchResults);
        }

    };

    /**
     * Saved state wins over the repository, so a rotation keeps the filtered list the user was
     * looking at rather than reloading the full history.
     */
    private void loadResults(Bundle savedInstanceState){

        if(savedInstanceState != null) {
            searchResults = savedInstanceState.getParcelableArrayList("K");
            // A bundle without key "K" yields null here, so an empty list is used instead.
            if (searchResults == null) {
                searchResults = new ArrayList<>();
            }

            refreshResults(searchResults);
        }else {
            // With no history the adapter keeps the empty list from onCreate, and only the inbox
            // panel is made visible.
            if (history.isEmpty()) {
                View inboxView = findViewById(R.id.id_linear_inbox);
                inboxView.setVisibility(View.VISIBLE);
                return;

            } else {
                searchResults = history.getAll();
                refreshResults(searchResults);
            }
        }
    }

    /**
     * The static forwarders below give the anonymous listeners access to private members and
     * fields through an explicit activity argument.
     */
    public static final void resetResults(SearchActivity $this) {
        $this.clearResults();
    }

    public static final void submitQuery( SearchActivity $this, String query) {
        $this.finishWithQuery(query);
    }

    public static final void showResults( SearchActivity $this, ArrayList<SearchModel> results) {
        $this.refreshResults(results);
    }

    /**
     * The query is stored in history before the result is sent. The extras match those sent when a
     * history row is tapped.
     */
    private final void finishWithQuery( String query) {

        history.insert(query);
        setResult(RESULT_OK, (new Intent()).putExtra("comeFOr", 5).putExtra("code", query));
        finish();
    }

    /**
     * For example, an empty list hides id_linear_recent and shows id_linear_inbox, and a list of
     * three entries does the reverse. The adapter is then pointed at the same list object, so
     * later in-place changes to it show up on the next notify.
     */
    private final void refreshResults( ArrayList<SearchModel> results) {
        if(results.isEmpty()){
            View recentView = findViewById(R.id.id_linear_recent);
            recentView.setVisibility(View.GONE);
            View inboxView = findViewById(R.id.id_linear_inbox);
            inboxView.setVisibility(View.VISIBLE);
        }else{
            View recentView = findViewById(R.id.id_linear_recent);
            recentView.setVisibility(View.VISIBLE);
            View inboxView = findViewById(R.id.id_linear_inbox);
            inboxView.setVisibility(View.GONE);
        }

        // The adapter is null only before setupRecyclerView has run, which is why panel visibility
        // is still set without it.
        if (adapter != null) {
            adapter.setItems(results);
        }

    }

    public static final SearchRepository getHistory( SearchActivity $this) {
        return $this.history;
    }

    public static final void setResults( SearchActivity $this, ArrayList results) {
        $this.searchResults = results;
    }

    public static final EditText getSearchInput( SearchActivity $this) {
        return $this.searchInput;
    }

    public static final ArrayList getResults( SearchActivity $this) {
        return $this.searchResults;
    }

    public static final boolean isQueryValid( SearchActivity $this) {
        return $this.validateQuery();
    }

    /**
     * After this, searchResults is null, so any later reader of the field sees null rather than an
     * empty list.
     */
    private final void clearResults() {
        if (searchResults != null) {
            searchResults.clear();
            searchResults = null;
        }

    }

    /**
     * The delete and back views are fetched through the view cache, unlike the other setup
     * methods.
     */
    private final void setupButtons() {
        ((Button) this.findCachedView(R.id.id_button_delete)).setOnClickListener(deleteClickListener);
        ((LinearLayout) this.findCachedView(R.id.id_linear_delete)).setOnClickListener(deleteClickListener);
        ((AppCompatImageView) this.findCachedView(R.id.id_image_delete)).setOnClickListener(deleteClickListener);
        ((AppCompatImageView) this.findCachedView(R.id.id_image_back)).setOnClickListener(new View.OnClickListener() {
            // The list is cleared before finishing, matching onBackPressed and onDestroy.
            public final void onClick(View it) {
                SearchActivity.this.clearResults();
                SearchActivity.this.finish();
            }
        });
        ((FloatingActionButton) this.findCachedView(R.id.id_float_submit)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // An invalid query only recolours the input; the activity stays open.
                if (SearchActivity.isQueryValid(SearchActivity.this)) {
                    SearchActivity activity = SearchActivity.this;

                    EditText text = SearchActivity.getSearchInput(SearchActivity.this);
                    SearchActivity.submitQuery(activity, text.getText().toString());
                }
            }
        });
    }

    private final void setupSearchInput() {
        ((TextView) this.findViewById(R.id.id_text_inbox)).setText(R.string.string_message_empty_history);
        this.searchInput = this.findViewById(R.id.id_edit_search);
        // Declared final so that both anonymous listeners below can show and hide it.
        final AppCompatImageView imageView = this.findViewById(R.id.id_image_clear);
        imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                EditText text = SearchActivity.getSearchInput(SearchActivity.this);
                // Emptying the text fires onTextChanged with length 0, which brings back the full
                // history and hides the submit button.
                text.setText("");
                AppCompatImageView clearImage = imageView;
                clearImage.setVisibility(View.GONE);
            }
        });

        EditText inputText = this.searchInput;

        inputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged( Editable s) {
            }

            public void beforeTextChanged( CharSequence s, int start, int count, int after) {
            }

            // Any non-empty text shows the submit button, but submitting still needs two
            // characters. For example, after typing "a" the matches for "a" are listed, and
            // pressing submit turns the text to the error colour without finishing.
            public void onTextChanged( CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    searchResults.clear();
                    SearchActivity activity = SearchActivity.this;

                    // The repository's matches replace the list object, so the adapter receives a
                    // new reference through showResults below.
                    ArrayList matches = history.search(s.toString());
                    SearchActivity.setResults(activity, matches);
                    AppCompatImageView clearImage = imageView;
                    clearImage.setVisibility(View.VISIBLE);
                    View submitView = findViewById(R.id.id_float_submit);
                    submitView.setVisibility(View.VISIBLE);
                } else {
                    View submitView = findViewById(R.id.id_float_submit);
                    submitView.setVisibility(View.GONE);
                    SearchActivity activity = SearchActivity.this;

                    ArrayList allResults = history.getAll();
                    SearchActivity.setResults(activity, allResults);
                    AppCompatImageView clearImage = imageView;
                    clearImage.setVisibility(View.GONE);
                }

                SearchActivity activity = SearchActivity.this;
                ArrayList results = SearchActivity.getResults(SearchActivity.this);

                SearchActivity.showResults(activity, results);
            }
        });
        inputText = this.searchInput;
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction( TextView view, int actionId, KeyEvent keyEvent) {
                // Returning false leaves other editor actions, and too-short queries, to default
                // handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                } else if (!SearchActivity.isQueryValid(SearchActivity.this)) {
                    return false;
                } else {
                    SearchActivity activity = SearchActivity.this;

                    EditText text = SearchActivity.getSearchInput(SearchActivity.this);
                    SearchActivity.submitQuery(activity, text.getText().toString());
                    // Returning true marks the search action as handled once the query is stored
                    // and the activity finishes.
                    return true;
                }
            }
        });
    }

    private final void setupRecyclerView() {

        RecyclerView recyclerView = this.findViewById(R.id.id_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The adapter shares this list object, so searchResults must already be set, as onCreate
        // does before calling this.
        ArrayList<SearchModel> results = searchResults;
        SearchAdapter searchAdapter;
        if (results != null) {
            searchAdapter = new SearchAdapter(results);
        } else {
            searchAdapter = null;
        }

        adapter = searchAdapter;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Besides deciding validity, this recolours the input, and the colour stays until the next
     * validation. A query of "ab" passes, while "a" or an empty field fails.
     */
    private final boolean validateQuery() {

        String inputQuery = searchInput.getText().toString();
        if (inputQuery.length() < 2) {
            searchInput.setTextColor(ContextCompat.getColor(this, R.color.colorErrorMessage));
            return false;
        } else {
            searchInput.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
            return true;
        }
    }

    // Looks up a view by id once and keeps it for later calls.
    public View findCachedView(int id){

        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

         // An int id is boxed as the key. If findViewById returns null, null is stored and the
         // lookup is repeated on the next call.
         View view = (View) viewCache.get(id);
        if(view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Clearing runs before the default handling, which finishes the activity.
     */
    public void onBackPressed() {
        clearResults();
        super.onBackPressed();
    }

    /**
     * Follows the same path as the floating submit button: validate, then store and return the
     * query.
     */
    public final void onClickSubmit( View view) {

        if (validateQuery()) {
            finishWithQuery(searchInput.getText().toString());
        }
    }

    /**
     * The order matters: the list and the repository must exist before the listeners and the
     * adapter are built, and loadResults runs last because refreshResults needs the adapter.
     */
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_search);


        searchResults = new ArrayList<>();
        history = new SearchRepository(this);
        setupSearchInput();
        setupButtons();
        setupRecyclerView();
        loadResults(savedInstanceState);
    }

    /**
     * Empties and drops the list after the superclass has run its own teardown.
     */
    protected void onDestroy() {
        super.onDestroy();
        clearResults();
    }

    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in loadResults. A copy, as onDestroy empties the list.
        outState.putParcelableArrayList("K", new ArrayList<>(searchResults));
    }

    /**
     * Inner class, so rows can start activities from the enclosing SearchActivity. It holds a
     * reference to a caller's list rather than its own copy.
     */
    public final class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {


        private ArrayList<SearchModel> items;

        public SearchAdapter(ArrayList<SearchModel> searchArrayListModel) {

            super();
            items = searchArrayListModel;
            // Forces a full redraw of the current items.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {

            String keywords = items.get(position).getKeywords();
            holder.getTextView().setText(keywords);
        }

        /**
         * Swaps in a new list and redraws every row; there is no item-level diffing.
         */
        public final void setItems( ArrayList<SearchModel> searchArrayListModel) {
            items = searchArrayListModel;
            notifyDataSetChanged();
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search, parent, false);
            return new SearchViewHolder(view);
        }

        public final ArrayList<SearchModel> getItems() {
            return items;
        }

        /**
         * Clicks are taken on the id_linear_parent container inside the row, not on the row's root
         * view.
         */
        public final class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView textView;

            public SearchViewHolder( View view) {
                super(view);
                textView = view.findViewById(R.id.id_text);
                view.findViewById(R.id.id_linear_parent).setOnClickListener(this);
            }

            public final TextView getTextView() {
                return textView;
            }

            @Override
            public void onClick(View v) {
                // The row's keyword is read from the adapter's current list at the holder's
                // current position, so it follows the list the adapter is showing at the moment of
                // the tap.
                Activity activity = SearchActivity.this;
                Intent intent = new Intent(activity, ExploreListActivity.class);
                intent = intent.putExtra("comeFOr", 5).putExtra("code", getItems().get(getAdapterPosition()).getKeyword());
                activity.startActivity(intent);
            }
        }
    }
}
