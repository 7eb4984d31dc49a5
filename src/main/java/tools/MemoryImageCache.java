/*
 * Each bitmap is weighed by its byte count, so the LruCache limit is in bytes. With a 256 MB heap,
 * inserts past 32 MB evict the least recently used URLs first. A miss returns null, which makes
 * Volley's ImageLoader fetch the image.
 */
package tools;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley image cache in memory, bounded to an eighth of the heap. */
public class MemoryImageCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
