package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Process-wide in-memory cache of favicon bitmaps, reached through getInstance().
 */
public class BitmapCache {

    public static volatile BitmapCache instance;
    public final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // Sizes are in kilobytes: the LruCache limit here and sizeOf below must use the same unit.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // A 256 MB heap gives 262144 KB / 64 = 4096 KB; any heap under 128 MB gets the 2048 KB
        // floor.
        int cacheSize = Math.max(2048, maxMemory / 64); // sizes in KB, at least 2 MB
        cache = new LruCache<String, Bitmap>(cacheSize) {
            // Weight recorded when a bitmap is first sized, so later recycling cannot change it.
            private final Map<Bitmap, Integer> weights = new WeakHashMap<>();

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                Integer known = weights.get(bitmap);
                if (known != null) return known;
                // A bitmap recycled before it is first sized weighs 0; any other bitmap weighs at
                // least 1 KB, so tiny icons still count toward the limit.
                if (bitmap.isRecycled()) return 0;
                int count = bitmap.getByteCount() / 1024;
                int weight = Math.max(1, count);
                weights.put(bitmap, weight);
                return weight;
            }
        };
    }

    /**
     * Double-checked locking; it relies on instance being volatile.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public void clear() {
        cache.evictAll();
    }

    public final String getFaviconPath(Context context, String url) {
        return FaviconUtils.getFaviconPath(context, url);
    }

    /**
     * Keys are favicon file paths, so URLs with the same host share one entry. A miss loads from
     * disk on the calling thread, and a recycled entry counts as a miss.
     */
    public Bitmap getFavicon(Context context, String url) {
        String path = getFaviconPath(context, url);
        if (path == null) return null;

        // 尝试从缓存获取
        Bitmap cached = cache.get(path);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }

        // 缓存未命中，调用同步加载
        Bitmap bitmap = FaviconUtils.loadFavicon(context, url);
        if (bitmap != null && !bitmap.isRecycled()) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }
}
