package apps;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.util.InternalUrls;

/**
 * Tells the browser's own pages (the "apps" it holds: v://bookmarks, v://history, v://downloader
 * and the others of InternalUrls, and the pages it ships in its assets) from web pages. Those
 * pages are drawn by the app, so they get no theme colour sampling, no blocker counting and are
 * not handed to other browsers.
 */
public abstract class InstalledAppChecker {

    public static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * The pages InternalUrls and the home page name, by their v:// name.
     */
    public static final Set<String> KNOWN_APPS = new HashSet<>(Arrays.asList(
            "bookmarks", "history", "tabs", "search", "readaloud", "skins", "scanner", "downloader",
            "home", "log", "offline"));

    /**
     * The app name of one of the browser's own pages ("bookmarks" for v://bookmarks/?folder=1, the
     * file name for an asset page), else null.
     */
    public static String resolveApp(Context context, String url) {
        if (InternalUrls.isInternalUrl(url)) {
            String name = url.substring("v://".length());
            int end = 0;
            while (end < name.length() && Character.isLetterOrDigit(name.charAt(end))) {
                end++;
            }
            return name.substring(0, end).toLowerCase(Locale.ROOT);
        }
        if (url != null && url.startsWith(ASSET_PREFIX)) {
            return url.substring(ASSET_PREFIX.length());
        }
        return null;
    }

    public static boolean isKnownApp(String app) {
        return app != null && KNOWN_APPS.contains(app);
    }

    public static boolean isAppUrl(Context context, String url) {
        return resolveApp(context, url) != null;
    }

    public static boolean isInstalledAppUrl(Context context, String url) {
        return isAppUrl(context, url);
    }

    public static boolean isInstalled(Context context, String url) {
        return isAppUrl(context, url);
    }

    public static boolean isAppLink(Context context, String url) {
        return isAppUrl(context, url);
    }

    /**
     * The browser's own pages cannot be opened by another app.
     */
    public static boolean isExcluded(Context context, String url) {
        return isAppUrl(context, url);
    }
}
