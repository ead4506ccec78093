/*
 * Keeps one Volley ImageLoader over RequestManager's queue with a small in-memory cache; loadImage
 * points a NetworkImageView at a URL through it.
 */
package lib.net.client.request;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import lib.net.client.queue.RequestManager;

/**
 * Loads remote images into NetworkImageViews through the app's request queue, keeping recent
 * bitmaps in memory.
 */
public final class NetworkImageHelper {

    private static NetworkImageHelper instance;
    private final ImageLoader imageLoader;

    private NetworkImageHelper() {
        // sizeOf is not overridden, so 20 counts bitmaps, not bytes: storing a 21st evicts the
        // least recently used.
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        // The anonymous ImageCache only forwards Volley's lookups and stores to that LruCache,
        // keyed by the string Volley passes.
        imageLoader = new ImageLoader(RequestManager.getInstance().getQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Lazy and synchronized, so the cache and loader are created once, on first use.
     */
    public static synchronized NetworkImageHelper getInstance() {
        if (instance == null) {
            instance = new NetworkImageHelper();
        }
        return instance;
    }

    /**
     * The placeholder shows while loading and when the image fails.
     */
    public void loadImage(String url, NetworkImageView imageView, int placeholder) {
        // Set before setImageUrl so both are in place when the view starts loading.
        imageView.setDefaultImageResId(placeholder);
        imageView.setErrorImageResId(placeholder);
        imageView.setImageUrl(url, imageLoader);
    }
}
