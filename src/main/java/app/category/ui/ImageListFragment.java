/*
 * Shows a three-column grid of image items that come either from local favorites storage or from
 * paged HTTP requests, depending on the mode in the fragment arguments. onCreate reads the query
 * and mode, onViewCreated builds the adapter and starts the first load, and loadPage sends a
 * request whose callback passes the JSON array to parseItems and then updateList. The items list
 * belongs to the fragment and is shared with the adapter, while page, offset and hasMore carry
 * paging state between the scroll listener, loadPage and updateList. Pending requests are
 * cancelled when the view or the fragment is destroyed.
 */
package app.category.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;

import app.bookmark.BookmarkListener;
import app.database.DataRepository;
import app.gallery.adapter.FavoriteAdapter;
import app.model.DataModel;
import app.ui.dialog.SnackbarHelper;
import app.util.JsonUtils;
import app.util.NetworkChecker;
import app.util.ProgressHelper;
import app.util.ToastHelper;

import com.drataro.android.R;
import com.drataro.android.ui.activity.BookmarkActivity;

import lib.net.client.callback.ResponseCallback;
import lib.net.client.queue.RequestCanceller;
import lib.net.client.queue.RequestManager;
import lib.net.client.request.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageListFragment extends Fragment {
    private DataRepository storage;
    private ProgressHelper listHelper;
    private ArrayList<DataModel> items;
    private FavoriteAdapter adapter;
    /**
     * page is the zero-based page index sent to the server, offset is the number of rows shown
     * before the current response and is passed to the adapter, and mode is the list source read
     * from the arguments.
     */
    private int page, offset, mode;
    /**
     * pendingState selects what onResume redraws: 1 reloads the whole list, 2 refreshes only the
     * row at savedPosition, and 0 means nothing is pending.
     */
    private int savedPosition, pendingState;
    /**
     * Set by updateList when the last response filled whole pages, and cleared as soon as the
     * scroll listener starts the next load, so one scroll starts at most one request.
     */
    private boolean hasMore;
    /**
     * The last request sent, kept so it can be cancelled when the view or fragment is destroyed.
     */
    private ApiRequest request;
    private String searchQuery;

    // constants
    static final int MODE_ALL = 2;
    /**
     * List sources. A missing "comeFOr" argument falls back to MODE_SEARCH in onCreate.
     */
    static final int MODE_FAVORITES = 1;
    static final int MODE_NEW = 3;
    static final int MODE_SEARCH = 5;
    /**
     * Load modes passed to loadPage. They are numbered separately from the list sources, and the
     * two sets are never compared with each other.
     */
    private static final int MODE_LOAD_MORE = 1;
    private static final int MODE_REFRESH = 2;
    private static final int MODE_LOAD_NEW = 0;
    private static final int MODE_LOAD_FOR_STORAGE = 3;
    /**
     * Rows requested per page. updateList also uses it to decide whether another page may exist.
     */
    private static final int PAGE_COUNT = 20;
    public final static Factory factory = new Factory();

    public ImageListFragment() {}

    public static final class Factory {
        /**
         * The query is stored under "code" and the mode under "comeFOr". onCreate reads the same
         * keys, so both places must change together.
         */
        public final ImageListFragment newInstance(String query, int mode) {
            ImageListFragment fragment = new ImageListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("code", query);
            bundle.putInt("comeFOr", mode);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Factory() {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frags_image_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,  savedInstanceState);

        // init storage
        storage = new DataRepository(requireContext());
        // listHelper is built from the inflated view and must exist before setupRecyclerView,
        // which uses it along with the items list created in onCreate.
        listHelper = new ProgressHelper(view, getActivity());

        // setup recycler view
        setupRecyclerView();

        // load data according to mode
        if (mode == MODE_FAVORITES) {
            // Favorites are read straight from local storage and shown at once. Every other mode
            // goes through the network check instead.
            new DataRepository(requireContext()).loadData(items, DataRepository.Companion.getFavoriteValue());
            updateList();
        } else {
            checkConnectionAndLoad();
        }

        // setup buttons
        setupButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // items is only created here, so instances should come from Factory so that arguments
        // exist before onViewCreated uses the list.
        if (getArguments() != null) {
            searchQuery = getArguments().getString("code");
            items = new ArrayList<DataModel>();
            mode = getArguments().getInt("comeFOr", MODE_SEARCH);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties and drops the list and cancels any outstanding request.
        releaseItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
        // The answer needs the view; onViewCreated loads again when a new view is made.
        RequestCanceller.cancel(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // check if any values are available
        if (!items.isEmpty()) {
            switch (pendingState) {
                case 1:
                    adapter.updateFavorites(items, 0);
                    break;
                case 2:
                    adapter.refreshItem(savedPosition);
                    break;
                default:
                    return;
            }
            pendingState = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 with RESULT_OK is handled. The result carries a row index under
        // "pos" and the updated model under "mdl", and that row is replaced in place. A value of
        // -1 means no row was given.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("pos", -1);
            if (position != -1) {
                DataModel favorite = data.getParcelableExtra("mdl");
                items.set(position, favorite);
                adapter.notifyItemChanged(position);
            }
        }
    }

    private void setupButtons() {
        // Favorites mode gets no retry button, no refresh and no bookmark listeners.
        if (mode != MODE_FAVORITES) {
            getView().findViewById(R.id.id_button_inbox).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_button_inbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick( View v) {
                    // The empty or offline panel is hidden before the load is retried.
                    getView().findViewById(R.id.id_linear_inbox).setVisibility(View.GONE);
                    checkConnectionAndLoad();
                }
            });

            // reset favorite flags when bookmarks are removed
            BookmarkActivity.Companion.setRemoveListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The value 1 makes onResume redraw the whole list from the changed flags the
                    // next time the fragment resumes.
                    pendingState = MODE_FAVORITES;
                    if (!JsonUtils.INSTANCE.isNullOrEmpty(items)) {
                        for (DataModel favorite : items) {
                            favorite.setFavorite(false);
                        }
                    }
                }
            });

            BookmarkActivity.Companion.onBookmarkRemoved(new BookmarkListener() {

            });
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = getView().findViewById(R.id.id_recycler_view);
        // Three columns. The scroll listener below uses this manager's counts to detect the end of
        // the list.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);

        // initialize list helper
        recyclerView.setLayoutManager(layoutManager);
        listHelper.configureRecyclerView(recyclerView, 10, false);

        // init adapter
        adapter = new FavoriteAdapter(items, getActivity(), mode);

        // initialize swipe to refresh
        if (mode != MODE_FAVORITES) {
            listHelper.getSwipeRefreshLayout().setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public final void onRefresh() {
                            loadPage(MODE_REFRESH);
                        }
                    });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Example: 20 rows loaded, last visible index 14 and 9 attached children give
                    // 14 + 9 = 23 >= 20. offset then becomes 20, page becomes 1, and the second
                    // page is requested.
                    if (hasMore) {
                        final int totalItemCount = layoutManager.getItemCount();
                        final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        if ((lastVisibleItem + layoutManager.getChildCount()) >= totalItemCount) {
                            listHelper.showBottomProgress();
                            offset = items.size();
                            // the next page follows the rows shown, also after a refresh
                            page = offset / PAGE_COUNT;
                            loadPage(MODE_LOAD_MORE);
                            // Cleared at once so that later scroll events add no duplicate request
                            // until updateList sets it again.
                            hasMore = false;
                        }
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    private void checkConnectionAndLoad() {
        // Without a network nothing is requested. The panel shows the message, and the retry
        // button from setupButtons calls this method again.
        if (NetworkChecker.INSTANCE.isNetworkAvailable(getActivity())) {
            loadPage(MODE_LOAD_NEW);
        } else {
            ((TextView) getView().findViewById(R.id.id_text_inbox))
                    .setText(R.string.connection_check_no_internet);
            getView().findViewById(R.id.id_linear_inbox).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter is the load mode and hides the field of the same name. this.mode chooses the
     * endpoint, and the popular-images address is kept for any source not listed in the switch.
     */
    private void loadPage(final int mode) {

        int method = Request.Method.GET;
        String postBody = null;
        String url = "http://gallery.example/public/popularimages?page=";
        final String END_URL = "&";

        // set url according to list mode
        switch (this.mode) {
            case MODE_ALL:
                // The category id comes from the host activity's intent extra "id" and is
                // URI-encoded before it goes into the path.
                url = "http://gallery.example/public/categoryimages/" + Uri.encode(getActivity().getIntent().getStringExtra("id")) + "?page=";
                break;
            case MODE_NEW:
                url = "http://gallery.example/public/newimages?page=";
                break;
            case MODE_SEARCH:
                url = "http://gallery.example/public/search?page=";
                // Search is sent as a POST with a JSON body holding the query under "search". If
                // put throws, the body is an empty object.
                method = Request.Method.POST;
                JSONObject data = new JSONObject();
                try {
                    data.put("search", searchQuery);
                } catch (JSONException ignored) {}
                postBody = data.toString();
                break;
        }

        // append paging according to load mode
        switch (mode) {
            case MODE_LOAD_NEW:
            case MODE_LOAD_FOR_STORAGE:
                // A fresh load empties the list and the adapter first, so old rows vanish while
                // the progress shows. The query becomes page 0 with count PAGE_COUNT.
                items.clear();
                offset = 0;
                adapter.updateFavorites(items, offset);
                listHelper.showProgress();
                page = 0;
                url = url + page + END_URL + "count" + "=" + PAGE_COUNT;
                break;
            case MODE_LOAD_MORE:
                // page was already set by the scroll listener from the current row count.
                listHelper.showBottomProgress();
                url = url + page + END_URL + "count" + "=" + PAGE_COUNT;
                break;
            case MODE_REFRESH:
                listHelper.startRefreshing();
                // A refresh fetches everything loaded so far in one request. With 40 rows the
                // query is page=0 with count=40. offset then drops to 0 so the adapter redraws
                // from the top. Rows are only cleared in parseItems once a non-empty answer
                // arrives, so a failed refresh keeps the old rows.
                page = 0;
                offset = items.size();
                url = url + page + END_URL + "count" + "=" + offset;
                offset = 0;
                break;
        }

        // generate request based on provided information
        request = new ApiRequest(method, url, postBody, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                listHelper.hideProgress();
                SnackbarHelper.INSTANCE.showMessage(getActivity(), errorMessage);
            }

            @Override
            public void onSuccess(Object response, String message) {
                super.onSuccess(response, message);
                ToastHelper.Companion.logDebug(message);
                listHelper.hideProgress();
                parseItems((JSONArray) response, mode);
                updateList();
            }
        });
        RequestManager.getInstance().add(request);
    }

    private void parseItems(JSONArray response, int mode) {

        // An empty or missing array leaves items unchanged. updateList then shows the empty panel
        // only if nothing was loaded before.
        if (JsonUtils.INSTANCE.hasItems(response)) {
            try {
                // clear item if refresh mode activated
                if (mode == MODE_REFRESH) {
                    items.clear();
                    adapter.updateFavorites(items, offset);
                }

                // loop through and add data to the list
                for (int i = 0, size = response.length(); i < size; i++) {

                    JSONObject jsonObject = response.getJSONObject(i);

                    // Entries without image, id or count are skipped. When name is absent, the
                    // image value is used as the name.
                    if (hasValue(jsonObject, "image") && hasValue(jsonObject, "id") && hasValue(jsonObject, "count")) {
                        DataModel item = new DataModel();
                        item.setName(hasValue(jsonObject, "name") ? jsonObject.getString("name") : jsonObject.getString("image"));
                        item.setImage(jsonObject.getString("image"));
                        item.setId(jsonObject.getLong("id"));
                        item.setCounter(jsonObject.getInt("count"));
                        // Sets the favorite flag from local storage before the row is shown.
                        storage.markIfFavorite(item);
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                // Any parse error ends the loop, and the rows added before it stay in the list.
                String message = e.getMessage();
                if (message != null) {
                    ToastHelper.Companion.logDebug(message);
                }
            }
        }
    }

    private boolean hasValue(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }


    private void updateList() {
        if (items.isEmpty()) {
            updateEmptyText();
            getView().findViewById(R.id.id_linear_inbox).setVisibility(View.VISIBLE);
        } else {
            // enable load more
            if (items.size() >= offset + PAGE_COUNT && items.size() % PAGE_COUNT == 0) {
                hasMore = true;
            }

            // invoke item change listener
            adapter.updateFavorites(items, offset);
        }
    }

    private void updateEmptyText() {
        TextView textView = getView().findViewById(R.id.id_text_inbox);
        switch (mode) {
            case MODE_FAVORITES:
                textView.setText(R.string.string_empty_list_favorite);
                break;
            case MODE_SEARCH:
                // The search query is appended in single quotes after the empty-result text.
                textView.setText(getString(R.string.string_empty_list_search_result) + "'"+searchQuery+"'");
                break;

            default:
                textView.setText(R.string.string_empty_list_images);
                break;
        }
    }

    private void releaseItems() {
        if (items != null) {
            items.clear();
        }
        items = null;
        RequestCanceller.cancel(request);
    }

    public final void search(String searchData){

        // The query is replaced and the list reloads from page 0. The endpoint still follows
        // this.mode, so only MODE_SEARCH sends the query.
        searchQuery = searchData;

        loadPage(MODE_LOAD_NEW);
    }

    public final void resetList(){
        // Empties the list and the adapter. updateList then finds no rows and shows the empty
        // panel with the text for the current mode.
        items.clear();
        offset = 0;
        adapter.updateFavorites(items, offset);
        updateList();
    }

    public void clearViewCache() {
        // Called from onDestroyView. It does nothing while viewCache is null.
        if (viewCache != null)
            viewCache.clear();
    }

    private HashMap viewCache;

}
