/*
 * Holds the Volley queue that every request, bitmap fetch and network image goes through, plus the
 * header map ApiRequest reads when sending. MyApplication fills the headers through setHeaders.
 */
package lib.net.client.queue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drataro.android.utils.application.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * One Volley queue for the whole app, built on the application context. Every request sends the
 * headers last handed to setHeaders.
 */
public final class RequestManager {

    private static RequestManager instance;
    private final RequestQueue queue;
    private final Map<String, String> headers = new HashMap<>();

    private RequestManager() {
        // MyApplication.onCreate sets the instance first, so the first getInstance must come after
        // it for the queue to get the application context.
        queue = Volley.newRequestQueue(MyApplication.Companion.getInstance());
    }

    /**
     * Synchronized so two threads arriving first at once still share one queue.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public void add(Request<?> request) {
        queue.add(request);
    }

    /**
     * Entries without a value are left out.
     */
    public void setHeaders(List<Pair<String, String>> entries) {
        // A call replaces the whole set rather than merging: names absent from the new list are
        // dropped.
        headers.clear();
        for (Pair<String, String> entry : entries) {
            if (entry != null && entry.getSecond() != null) {
                headers.put(entry.getFirst(), entry.getSecond());
            }
        }
    }

    public Map<String, String> getHeaders() {
        // Returns a copy, so changes a request makes to its map never reach the stored headers.
        return new HashMap<>(headers);
    }

    public boolean isSuccess(Integer status) {
        // Only 2xx counts: 204 gives true, 304 and 404 give false.
        return status >= 200 && status < 300;
    }
}
