package app.ui3;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.request.ImageLoader;

/**
 * Loads images by URL through ImageLoader and keeps the loaded ones in memory; callbacks run on
 * the main thread (at once for a cached image).
 */
public class BitmapCache {
    public interface LoadCallback {
        void onError();

        void onLoaded(Bitmap bitmap);
    }

    /**
     * The cap is one eighth of the heap limit, counted in bytes through sizeOf, and the min keeps
     * the int cast from overflowing. A 256 MB heap gives a 32 MB cache.
     */
    private final LruCache<String, Bitmap> bitmaps =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** Returns the token to release a pending load with, or null when the image was cached. */
    public Object load(final String url, final LoadCallback callback) {
        // LruCache rejects a null key, so a null url skips the lookup and goes straight to the
        // loader.
        Bitmap cached = url == null ? null : bitmaps.get(url);
        if (cached != null) {
            callback.onLoaded(cached);
            return null;
        }
        ImageLoader loader = new ImageLoader(url);
        loader.execute(new ImageLoader.ImageListener() {
            @Override
            public void onLoadFailed(ImageLoader sender) {
                callback.onError();
            }

            @Override
            public void onLoadComplete(ImageLoader sender, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
                callback.onLoaded(bitmap);
            }
        });
        return loader;
    }

    /** Drops a pending load: its callback won't run. */
    public void release(Object token) {
        ((ImageLoader) token).cancel();
    }
}
