package sites;

import app.bookmarks2.UrlHelper;

/**
 * Where the page features do not apply: reader mode is for web pages (http and https), not the
 * app's own pages or local files.
 */
public final class SiteRules {
    public static final SiteRules INSTANCE = new SiteRules();

    public static SiteRules getInstance() {
        return INSTANCE;
    }

    public boolean isReaderExcluded(String url) {
        return !UrlHelper.INSTANCE.isHttpScheme(url);
    }
}
