/*
 * Offers one shared loader whose fetchBitmap wraps a URL in a Volley ImageRequest on
 * RequestManager's queue; the bitmap or error returns through the given listeners.
 */
package lib.image.remote.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import lib.net.client.queue.RequestManager;

/**
 * Fetches a full-size bitmap through the app's request queue.
 */
public final class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void fetchBitmap(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // Width and height limits of 0 mean no scaling, so the bitmap is decoded at full size with
        // four bytes per pixel.
        RequestManager.getInstance().add(new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener));
    }
}
