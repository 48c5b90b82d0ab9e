/*
 * Recognises and builds the browser's internal page addresses. Every isXxx test rests on
 * startsWithIgnoreCase, and most go through isPrefixMatch, which also requires the prefix to be
 * followed by nothing, '?' or '/', so a longer word that shares the prefix does not match. The
 * build and extract methods come in pairs: buildJumpUrl URL-encodes the target that extractJumpUrl
 * decodes, and buildBookmarksFolderUrl writes the folder and folderName parameters that
 * extractFolder and parseBookmarkFolder read back through UrlHelper.
 */
package unnamed;

import app.bookmarks2.UrlHelper;

public abstract class VirtualUrls {

    public static final String FOLDER_PREFIX = "folder://";

    public static final String BOOKMARKS_PREFIX = "v://bookmarks";

    public static final String DOWNLOADER_PREFIX = "v://downloader";

    public static final String HISTORY_PREFIX = "v://history";

    public static final String HOME_PREFIX = "v://home";

    public static final String JUMP_PREFIX = "v://blocker/jump?url=";

    public static final String ERROR_PREFIX = "v://error/jump?url=";

    public static final String LOG_PREFIX = "v://log";

    public static final String OFFLINE_PREFIX = "v://offline";

    public static final String READALOUD_PREFIX = "v://readaloud";

    public static final String HISTORY_SCHEME_PREFIX = "history://";

    public static final String SCANNER_PREFIX = "v://scanner";

    public static final String SEARCH_PREFIX = "v://search";

    public static final String SKINS_PREFIX = "v://skins";

    public static final String VIRTUAL_PREFIX = "v://";

    public static boolean isBookmarksUrl(String url) {
        return isPrefixMatch(url, BOOKMARKS_PREFIX);
    }

    public static boolean isDownloaderUrl(String url) {
        return isPrefixMatch(url, DOWNLOADER_PREFIX);
    }

    /**
     * The error, jump, folder and history-scheme checks use the bare prefix test, because those
     * prefixes already end in a query or scheme separator and anything may follow them.
     */
    public static boolean isErrorUrl(String url) {
        return startsWithIgnoreCase(url, ERROR_PREFIX);
    }

    public static boolean isHistoryUrl(String url) {
        return isPrefixMatch(url, HISTORY_PREFIX);
    }

    public static boolean isHomeUrl(String url) {
        return isPrefixMatch(url, HOME_PREFIX);
    }

    public static boolean isJumpUrl(String url) {
        return startsWithIgnoreCase(url, JUMP_PREFIX);
    }

    public static boolean isLogUrl(String url) {
        return isPrefixMatch(url, LOG_PREFIX);
    }

    public static boolean isOfflineUrl(String url) {
        return isPrefixMatch(url, OFFLINE_PREFIX);
    }

    public static boolean isFolderUrl(String url) {
        return startsWithIgnoreCase(url, FOLDER_PREFIX);
    }

    public static boolean isHistoryScheme(String url) {
        return startsWithIgnoreCase(url, HISTORY_SCHEME_PREFIX);
    }

    public static boolean isReadAloudUrl(String url) {
        return isPrefixMatch(url, READALOUD_PREFIX);
    }

    public static boolean isScannerUrl(String url) {
        return isPrefixMatch(url, SCANNER_PREFIX);
    }

    public static boolean isSearchUrl(String url) {
        return isPrefixMatch(url, SEARCH_PREFIX);
    }

    public static boolean isSkinsUrl(String url) {
        return isPrefixMatch(url, SKINS_PREFIX);
    }

    public static boolean isVirtualUrl(String url) {
        return startsWithIgnoreCase(url, VIRTUAL_PREFIX);
    }

    public static String buildJumpUrl(String url) {
        return JUMP_PREFIX + TextCodec.urlEncode(url);
    }

    /**
     * Falls back one step at a time: no folder gives the bookmarks root, and a folder without a
     * name gives the folder-only form. Only the name is URL-encoded; the folder value is appended
     * exactly as given.
     */
    public static String buildBookmarksFolderUrl(String folder, String folderName) {
        if (folder == null || folder.isEmpty()) {
            return BOOKMARKS_PREFIX;
        }
        if (folderName == null || folderName.isEmpty()) {
            return buildBookmarksUrl(folder);
        }
        return BOOKMARKS_PREFIX + "/?folder=" + folder + "&folderName=" + TextCodec.urlEncode(folderName);
    }

    public static String buildBookmarksUrl(String folder) {
        if (folder == null || folder.isEmpty()) {
            return BOOKMARKS_PREFIX;
        }
        return BOOKMARKS_PREFIX + "/?folder=" + folder;
    }

    /**
     * Input that is not a jump URL comes back unchanged, so callers can pass any URL. Everything
     * after the prefix is decoded as one value, '&' included.
     */
    public static String extractJumpUrl(String url) {
        if (!isJumpUrl(url)) {
            return url;
        }
        String encoded = url.substring(JUMP_PREFIX.length());
        return TextCodec.urlDecode(encoded);
    }

    public static String extractErrorUrl(String url) {
        if (!isErrorUrl(url)) {
            return url;
        }
        int start = ERROR_PREFIX.length();
        int end = url.indexOf('&', start);
        if (end < 0) {
            end = url.length();
        }
        String encoded = url.substring(start, end);
        return TextCodec.urlDecode(encoded);
    }

    /**
     * Returns null for anything that is not a search page; otherwise UrlHelper reads the "q="
     * parameter.
     */
    public static String extractSearchQuery(String url) {
        if (!isSearchUrl(url)) {
            return null;
        }
        return UrlHelper.INSTANCE.getQueryParam(url, "q=", true);
    }

    public static String extractFolder(String url) {
        if (!isBookmarksUrl(url)) {
            return null;
        }
        return UrlHelper.INSTANCE.getQueryParam(url, "folder=", true);
    }

    /**
     * The folder name is looked up only when a non-empty folder is present, so a URL that has a
     * name but no folder gives a snapshot without a name.
     */
    public static BookmarkSnapshot parseBookmarkFolder(String url) {
        String folder = extractFolder(url);
        String folderName = folder == null || folder.isEmpty()
                ? null
                : UrlHelper.INSTANCE.getQueryParam(url, "folderName=", true);
        return BookmarkSnapshot.of(folder, folderName);
    }

    public static boolean isPrefixMatch(String url, String prefix) {
        if (!startsWithIgnoreCase(url, prefix)) {
            return false;
        }
        return url.length() <= prefix.length()
                || (url.charAt(prefix.length()) == '?')
                || (url.charAt(prefix.length()) == '/');
    }

    /**
     * A null value gives false. The length check comes before substring, so a value shorter than
     * the prefix returns false instead of throwing.
     */
    public static boolean startsWithIgnoreCase(String value, String prefix) {
        return value != null
                && value.length() >= prefix.length()
                && prefix.equalsIgnoreCase(value.substring(0, prefix.length()));
    }
}
