/*
 * A media-scan completion listener that ignores the result; PreviewActivity passes its shared
 * INSTANCE to MediaScannerConnection.scanFile after saving a download.
 */
package com.drataro.android.ui.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class EmptyScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final EmptyScanListener INSTANCE = new EmptyScanListener();

    EmptyScanListener() {
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
    }
}
