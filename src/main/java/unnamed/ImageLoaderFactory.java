/*
 * Keeps one process-wide memory cache of favicon bitmaps, keyed by the path FaviconUtils gives for
 * a URL. getBitmap checks the cache first, and on a miss it loads through FaviconUtils and caches
 * only usable results.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoaderFactory {
    public final LruCache cache;
    /**
     * volatile lets the double-checked getInstance publish a fully built instance across threads.
     */
    public static volatile ImageLoaderFactory instance;

    public ImageLoaderFactory() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        int maxMemKb = (int) (maxMemory / 1024);
        // The budget is in kilobytes. A 256 MB heap limit gives 262144 / 64 = 4096, and small
        // heaps get the 2048 floor.
        int cacheSize = Math.max(2048, maxMemKb / 64);
        this.cache = new LruCache(cacheSize) {
            // Weight recorded when a bitmap is first sized, so later recycling cannot change it.
            private final Map<Bitmap, Integer> weights = new WeakHashMap<>();

            // Size in kilobytes; a bitmap recycled before it is first sized takes no space
            public int sizeOfBitmap(String key, Bitmap value) {
                Integer known = weights.get(value);
                if (known != null) {
                    return known;
                }
                if (value.isRecycled()) {
                    return 0;
                }
                // Never below 1, so even a tiny bitmap counts against the budget.
                int weight = Math.max(1, value.getByteCount() / 1024);
                weights.put(value, weight);
                return weight;
            }

            @Override
            public int sizeOf(Object key, Object value) {
                return sizeOfBitmap((String) key, (Bitmap) value);
            }
        };
    }

    public static ImageLoaderFactory getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderFactory.class) {
                if (instance == null) {
                    instance = new ImageLoaderFactory();
                }
            }
        }
        return instance;
    }

    public void clear() {
        cache.evictAll();
    }

    public final String getCacheKey(Context context, String url) {
        return FaviconUtils.getFaviconPath(context, url);
    }

    public Bitmap getBitmap(Context context, String url) {
        String key = getCacheKey(context, url);
        // Without a key nothing is loaded or cached.
        if (key == null) {
            return null;
        }
        Bitmap cached = (Bitmap) cache.get(key);
        // A recycled cached bitmap counts as a miss, and the put below replaces it under the same
        // key.
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Bitmap loaded = FaviconUtils.loadFavicon(context, url);
        if (loaded != null && !loaded.isRecycled()) {
            cache.put(key, loaded);
        }
        return loaded;
    }
}
