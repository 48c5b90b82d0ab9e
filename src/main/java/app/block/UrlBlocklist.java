package app.block;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;

/**
 * Whether a page's address is one the app's content filter blocks (AppAccessor.getDataStore,
 * the app graph's ContentFilter).
 */
public final class UrlBlocklist {
    private static final UrlBlocklist INSTANCE = new UrlBlocklist();

    public static UrlBlocklist getInstance() {
        return INSTANCE;
    }

    public boolean isBlocked(String url) {
        return url != null && AppAccessor.getDataStore().shouldBlockUrl(url, UrlHelper.INSTANCE.getHostname(url));
    }
}
