package sitedata;

import app.bookmarks2.UrlHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme colour sampled for each site, kept per host for this run. Pages without a host
 * (about:, data:, javascript:) have no entry and are excluded.
 */
public final class ColorStore {
    private final Map<String, Integer> colors = new HashMap<>();

    public synchronized int getStoredColor(String url, int defaultColor) {
        Integer color = colors.get(UrlHelper.INSTANCE.getHostname(url));
        return color == null ? defaultColor : color;
    }

    public synchronized void store(String url, int color) {
        if (!isExcluded(url))
            colors.put(UrlHelper.INSTANCE.getHostname(url), color);
    }

    public boolean isExcluded(String url) {
        return UrlHelper.INSTANCE.getHostname(url).isEmpty();
    }
}
