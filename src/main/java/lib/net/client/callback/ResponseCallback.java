/*
 * Base class that ApiRequest and StatusRequest report to; every method is empty, so outcomes a
 * subclass leaves alone are ignored.
 */
package lib.net.client.callback;

/**
 * Receives the outcome of a request on the main thread. Callers override the methods they need
 * and call super.
 */
public class ResponseCallback {

    /**
     * response is the parsed JSONObject or JSONArray, message the raw response text.
     */
    public void onSuccess(Object response, String message) {
    }

    /**
     * code is the HTTP status, or -1 when no response arrived.
     */
    public void onError(int code, String message) {
    }

    /**
     * StatusRequest's answers arrive here, error statuses included; RequestManager.isSuccess tells
     * 2xx from the rest.
     */
    public void onStatusResponse(Integer status) {
    }
}
