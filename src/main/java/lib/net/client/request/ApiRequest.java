/*
 * Carries JSON both ways along with the headers RequestManager holds. Volley parses the answer in
 * parseNetworkResponse off the main thread, keeping the raw text in a field, then delivers the
 * parsed value with that text; deliverError turns every failure into a code and a message.
 * StatusRequest replaces the parsing and delivery.
 */
package lib.net.client.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import lib.net.client.callback.ResponseCallback;
import lib.net.client.queue.RequestManager;

import org.json.JSONException;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends body as JSON (method 0 is GET, 1 POST) and hands the JSON answer, object or array, to
 * callback.onSuccess. Failures go to callback.onError with the HTTP status, or -1.
 */
public class ApiRequest extends Request<Object> {

    protected final ResponseCallback callback;
    private final String body;
    /**
     * Written in parseNetworkResponse and read in deliverResponse, which Volley runs afterwards
     * for the same request.
     */
    private String text;

    public ApiRequest(int method, String url, String body, ResponseCallback callback) {
        // No Volley error listener is passed; failures reach the callback through the deliverError
        // override.
        super(method, url, null);
        this.body = body;
        this.callback = callback;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Read when the request is sent, so headers set after it was built still apply.
        return RequestManager.getInstance().getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends none, as a GET needs.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        text = new String(response.data, StandardCharsets.UTF_8);
        try {
            // nextValue returns the first JSON value in the text, so an answer starting with [
            // gives a JSONArray and one starting with { a JSONObject.
            return Response.success(new JSONTokener(text).nextValue(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A ParseError carries no network response, so a malformed answer reaches the callback
            // with code -1.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        callback.onSuccess(response, text);
    }

    @Override
    public void deliverError(VolleyError error) {
        // A 500 answer gives 500; a timeout with no answer gives -1.
        int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
        callback.onError(code, error.getMessage() != null ? error.getMessage() : error.toString());
    }
}
