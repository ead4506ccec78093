/*
 * A Volley error listener whose callback ignores the error, shared through the single INSTANCE
 * wherever fetch failures need no handling.
 */
package com.drataro.android.ui.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class EmptyErrorListener implements Response.ErrorListener {
    public static final EmptyErrorListener INSTANCE = new EmptyErrorListener();

    EmptyErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
