/*
 * Process-wide lazy holder for a single PackageHelper built from an application context.
 */
package unnamed;

import android.content.Context;

/**
 * Holds an instance of PackageHelper and reuses it for the lifetime of the application.
 */
public class CacheHolder {

    public static CacheHolder INSTANCE = new CacheHolder();

    public PackageHelper cache = null;

    public static PackageHelper getCache(Context context) {
        return INSTANCE.getOrCreateCache(context);
    }

    /**
     * synchronized so that concurrent first calls build only one PackageHelper.
     */
    public final synchronized PackageHelper getOrCreateCache(Context context) {
        if (cache == null) {
            // Prefers the application context, so the shared helper does not keep the caller's own
            // context; it falls back to the given context when that is null.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            cache = new PackageHelper(appContext);
        }

        return cache;
    }
}
