/*
 * Cancels whatever Volley requests it is given and ignores every other argument.
 */
package lib.net.client.queue;

import com.android.volley.Request;

/**
 * Cancels requests still queued or running; their callbacks are then never called.
 */
public final class RequestCanceller {

    private RequestCanceller() {
    }

    public static void cancel(Object... requests) {
        for (Object request : requests) {
            // Nulls and non-requests fail this test and are skipped, so cancel(null, "x") does
            // nothing.
            if (request instanceof Request) {
                ((Request<?>) request).cancel();
            }
        }
    }
}
