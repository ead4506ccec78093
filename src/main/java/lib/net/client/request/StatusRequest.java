/*
 * Reports only a status code. Parsing keeps just the code, and deliverError turns any answered
 * failure into a status too, so only unanswered requests reach the error path.
 */
package lib.net.client.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import lib.net.client.callback.ResponseCallback;

/**
 * Like ApiRequest, but only the HTTP status of the answer counts: it goes to
 * callback.onStatusResponse, error statuses included. Only a request that got no answer reaches
 * callback.onError.
 */
public class StatusRequest extends ApiRequest {

    public StatusRequest(int method, String url, String body, ResponseCallback callback) {
        super(method, url, body, callback);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // The body is ignored and no cache entry is given, so Volley stores nothing in its cache.
        return Response.<Object>success(response.statusCode, null);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse above only ever produces an Integer.
        callback.onStatusResponse((Integer) response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // A 404 reaches onStatusResponse(404); a request with no answer goes to ApiRequest's
        // handling and onError with -1.
        if (error.networkResponse != null) {
            callback.onStatusResponse(error.networkResponse.statusCode);
        } else {
            super.deliverError(error);
        }
    }
}
