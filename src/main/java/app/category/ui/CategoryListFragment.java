/*
 * Shows a three-column grid of categories loaded page by page from a JSON API, filtered by an
 * optional search code. onViewCreated builds the grid, binds the retry button and starts
 * loadIfConnected, which calls loadPage. loadPage sends an ApiRequest, and its callback runs
 * parseCategories and then updateEmptyState, which pushes the list to the adapter and decides
 * whether scrolling may fetch more. The scroll listener, swipe refresh and onActivityResult all
 * share page, itemOffset, hasMore, categories and request.
 */
package app.category.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DataModel;
import app.gallery.adapter.CategoryAdapter;
import app.util.JsonUtils;
import app.util.NetworkChecker;
import app.util.ProgressHelper;
import app.ui.dialog.SnackbarHelper;

import com.android.volley.Request;
import com.drataro.android.R;

import lib.net.client.callback.ResponseCallback;
import lib.net.client.queue.RequestCanceller;
import lib.net.client.queue.RequestManager;
import lib.net.client.request.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryListFragment extends Fragment {

    private Activity activity;
    private ProgressHelper listController;
    /**
     * Zero-based page index put in the URL. The scroll listener sets it from itemOffset / 20, and
     * first loads and refreshes reset it to 0.
     */
    private int page;
    /**
     * Row count already shown when a page is requested. updateEmptyState compares against it and
     * passes it to the adapter.
     */
    private int itemOffset;
    /**
     * Set true only by updateEmptyState after a full page arrives. Cleared once the scroll
     * listener fires, so each full page allows one next-page request.
     */
    private boolean hasMore;
    private ArrayList<DataModel> categories;
    private CategoryAdapter adapter;
    /**
     * Holds the latest request so onDestroyView and onDestroy can cancel it. Each loadPage call
     * replaces it.
     */
    private ApiRequest request;

    private String searchCode;

    public CategoryListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        categories = new ArrayList<>();

        if (getArguments() != null) {
            // With no arguments, searchCode stays null until result 112 supplies one.
            searchCode = getArguments().getString("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frags_image_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listController = new ProgressHelper(view, activity);

        setupRecyclerView();

        bindInboxButton();

        loadIfConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 111: an edited item comes back, 112: a new search code comes back
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // A position of -1 means nothing to replace. Any other value must be inside the
                // list, or set throws.
                int pos = data.getIntExtra("pos", -1);
                if (pos != -1) {
                    DataModel dataModel = data.getParcelableExtra("mdl");
                    categories.set(pos, dataModel);
                    adapter.notifyItemChanged(pos);
                }
            }
        } else if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {
                searchCode = data.getStringExtra("code");
                loadPage(0);
            }
        }
    }

    private void releaseResources() {
        categories.clear();
        categories = null;
        RequestCanceller.cancel(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void loadIfConnected() {
        // Offline, no request is sent and only the message is shown. The inbox button calls this
        // method again.
        if (NetworkChecker.INSTANCE.isNetworkAvailable(activity)) {
            loadPage(0);
        } else {
            ((TextView)getView().findViewById(R.id.id_text_inbox)).setText(R.string.connection_check_no_internet);
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = getView().findViewById(R.id.id_recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(layoutManager);

        listController.configureRecyclerView(recyclerView, 10, false);

        // A refresh uses mode 2, which reloads every shown row in one request.
        listController.getSwipeRefreshLayout().setOnRefreshListener(() -> loadPage(2));

        // The adapter wraps the same list object that loadPage and parseCategories fill.
        adapter = activity == null ? null : new CategoryAdapter(categories, activity);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!hasMore) return;

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int allItemCount = layoutManager.getItemCount();

                // Example: 20 rows, 9 children on screen and last visible index 11 gives 11 + 9 =
                // 20 >= 20, so the next page loads.
                if (lastVisibleItem + layoutManager.getChildCount() >= allItemCount) {
                    listController.showBottomProgress();
                    // With 40 rows shown, page becomes 40 / 20 = 2.
                    itemOffset = categories.size();
                    // The next page follows the rows shown, also after a refresh reloaded them all.
                    page = itemOffset / 20;
                    loadPage(1);
                    // Cleared right after the call, so further scroll events before the response
                    // send nothing.
                    hasMore = false;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
        // The answer needs the view; onViewCreated loads again when a new view is made.
        RequestCanceller.cancel(request);
    }

    private HashMap cache;

    public void clearCache() {
        if (cache != null)
            cache.clear();
    }

    // mode 0 and 3: first load, 1: next page, 2: swipe refresh
    private void loadPage(final int mode) {
        // Every branch below assigns the final URL.
        String url = "";
        // reset all required data
        if (mode == 0 || mode == 3) {
            listController.showProgress();
            page = 0;
            // A first load replaces what is shown, e.g. after a new search code.
            categories.clear();
            itemOffset = 0;
            adapter.updateCategories(categories, itemOffset);
            url = "http://api.gallery.example/public/categories?page=" + page + "&count=" + 20;
        } else if (mode == 1) {
            listController.showBottomProgress();
            // Count stays 20, so page * 20 is the first row of the batch requested.
            url = "http://api.gallery.example/public/categories?page=" + page + "&count=" + 20;
        } else {
            listController.startRefreshing();
            // Example: 60 rows shown gives count=60 at page 0. An empty list asks for 20 instead.
            itemOffset = categories.size();
            if (itemOffset == 0) {
                itemOffset = 20;
            }
            page = 0;
            url = "http://api.gallery.example/public/categories?page=" + page + "&count=" + itemOffset;
            // This is reset before the response, so updateEmptyState then needs 20 rows in whole
            // pages to allow more pages, and the adapter gets offset 0.
            itemOffset = 0;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("search", searchCode);
        } catch (JSONException e) {}

        // mode is captured so the response knows whether to replace or append rows.
        request = new ApiRequest(Request.Method.GET, url, params.toString(), new ResponseCallback() {

            @Override
            public void onError(int statusCode, final String responseText) {
                super.onError(statusCode, responseText);

                // hasMore is not set here, so after a failed next-page load, scrolling does not
                // retry.
                listController.hideProgress();
                SnackbarHelper.INSTANCE.showMessage(activity, responseText);
            }

            @Override
            public void onSuccess(Object response, String responseText) {
                super.onSuccess(response, responseText);

                listController.hideProgress();
                // The response is cast to JSONArray.
                parseCategories((JSONArray)response, mode);

                updateEmptyState();
            }
        });

        RequestManager.getInstance().add(request);
    }

    private void parseCategories(final JSONArray packets, final int mode) {

        // An empty or missing array leaves the list as it was, including old rows during a
        // refresh.
        if (!JsonUtils.INSTANCE.hasItems(packets))
            return;

        // Any exception ends the loop, and rows added so far are kept because the catch below
        // swallows it.
        try {
            // A refresh clears the old rows only once replacement items have arrived.
            if (mode == 2) {
                categories.clear();
                adapter.updateCategories(categories, itemOffset);
            }

            for (int i=0, size=packets.length(); i< size; i++) {
                JSONObject object = packets.getJSONObject(i);

                // An entry missing any of these four keys, or holding null for one, is skipped. A
                // skip leaves the list short of a multiple of 20, so updateEmptyState then enables
                // no more pages.
                if (!hasNonNullKey(object, "image")
                        || !hasNonNullKey(object, "id")
                        || !hasNonNullKey(object, "count")
                        || !hasNonNullKey(object, "name")) {
                    continue;
                }

                DataModel post = new DataModel();
                post.setName(object.getString("name"));
                post.setImage(object.getString("image"));
                post.setId(object.getLong("id"));
                post.setCounter(object.getInt("count"));

                categories.add(post);
            }

        } catch (Exception e) {
        }
    }

    private boolean hasNonNullKey(final JSONObject packets, final String key) {
        // True only for a non-null object whose key exists with a non-null value.
        return packets != null && packets.has(key) && !packets.isNull(key);
    }

    private void updateEmptyState() {
        if (categories.isEmpty()) {
            getView().findViewById(R.id.id_linear_inbox).setVisibility(View.VISIBLE);
        } else {
            // Example: first load, itemOffset 0, 20 rows gives 20 >= 20 and 20 % 20 == 0, so
            // hasMore is set. Next page, itemOffset 20, 35 rows fails both tests, so paging stops.
            if (categories.size() >= (itemOffset + 20) && categories.size() % 20 == 0) {
                hasMore = true;
            }
            getView().findViewById(R.id.id_linear_inbox).setVisibility(View.GONE);
            // The empty branch skips this update. First loads have already cleared the adapter,
            // but an empty refresh never reaches here.
            adapter.updateCategories(categories, itemOffset);
        }
    }

    private void bindInboxButton() {
        getView().findViewById(R.id.id_button_inbox).setOnClickListener(v -> loadIfConnected());
    }

    /**
     * Shared instance whose create builds a fragment without arguments.
     */
    public static final Factory FACTORY = new Factory();

    public static final class Factory {

        private Factory() {
        }

        public CategoryListFragment create() {
            return new CategoryListFragment();
        }
    }
}
