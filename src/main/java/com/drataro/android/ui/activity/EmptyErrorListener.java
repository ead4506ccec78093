package com.drataro.android.ui.activity;

import app.net.request.RequestError;

import lib.image.remote.listener.ErrorListener;

/**
 * Shared listener that ignores image fetch errors: onError does nothing.
 */
final class EmptyErrorListener implements ErrorListener {
    public static final EmptyErrorListener INSTANCE = new EmptyErrorListener();

    EmptyErrorListener() {
    }

    @Override
    public final void onError(RequestError error) {
    }
}
