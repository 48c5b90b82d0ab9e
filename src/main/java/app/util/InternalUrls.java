package app.util;

import app.bookmarks2.UrlHelper;
import unnamed.Pair2;

/**
 * Internal URL Manager
 * 统一管理应用内部URL的创建和解析
 * 
 * URL格式总览：
 * ├─ v://bookmarks              - 书签
 * ├─ v://history                - 历史
 * ├─ v://tabs                   - 标签（恢复标签）
 * ├─ v://search                 - 搜索
 * ├─ v://readaloud              - 朗读
 * ├─ v://skins                  - 皮肤
 * ├─ v://scanner                - 扫描
 * ├─ v://downloader             - 下载
 * ├─ v://error/jump             - 错误跳转页
 * ├─ v://blocker/jump           - 拦截跳转页
 * ├─ folder://                  - 文件夹
 * └─ history://                 - 历史
 */
public abstract class InternalUrls {

    private static final String VSCHEME_BOOKMARKS = "v://bookmarks";
    /**
     * Both jump prefixes end in "?url=", so the wrapped target starts right after them and the
     * decoders cut exactly the prefix length.
     */
    private static final String VSCHEME_CMDJUMP_ERROR = "v://error/jump?url=";
    private static final String VSCHEME_CMDJUMP_BLOCKER = "v://blocker/jump?url=";
    private static final String VSCHEME_DOWNLOADER = "v://downloader";
    private static final String VSCHEME_HISTORY = "v://history";
    private static final String VSCHEME_READALOUD = "v://readaloud";
    private static final String VSCHEME_SKINS = "v://skins";
    private static final String VSCHEME_SCANNER = "v://scanner";
    private static final String VSCHEME_SEARCH = "v://search";
    private static final String VSCHEME_TABS = "v://tabs";
    private static final String STR_CONVERT_FOLDER = "folder://";
    private static final String STR_CONVERT_HISTORY = "history://";

    /**
     * Takes everything after the prefix, including any later '&' parameters, and decodes it. The
     * prefix match ignores case but has the same length, so the cut is exact. A null or
     * non-blocker URL comes back unchanged.
     */
    public static String decodeBlockerJump(String url) {
        if (!isBlockerJumpUrl(url)) {
            return url;
        }
        return CodecUtils.urlDecode(url.substring(VSCHEME_CMDJUMP_BLOCKER.length()));
    }

    public static String makeBlockerJumpUrl(String url) {
        return VSCHEME_CMDJUMP_BLOCKER + CodecUtils.urlEncode(url);
    }

    public static String makeBookmarksUrl(String folderId) {
        if (folderId == null || folderId.isEmpty()) {
            return VSCHEME_BOOKMARKS;
        }
        return VSCHEME_BOOKMARKS + "/?folder=" + folderId;
    }

    public static String makeBookmarksFolderUrl(String folderId, String folderName) {
        // An empty id wins over any name and gives the bare bookmarks page. A missing name falls
        // back to makeBookmarksUrl, and only the name is passed through urlEncode.
        if (folderId == null || folderId.isEmpty()) {
            return VSCHEME_BOOKMARKS;
        } else if (folderName == null || folderName.isEmpty()) {
            return makeBookmarksUrl(folderId);
        }
        
        StringBuilder url = new StringBuilder();
        url.append(VSCHEME_BOOKMARKS).append("/?folder=").append(folderId);
        url.append("&folderName=").append(CodecUtils.urlEncode(folderName));
        return url.toString();
    }

    public static String decodeErrorJumpUrl(String url) {
        if (!isErrorJumpUrl(url)) {
            return url;
        }
        
        int idx = url.indexOf('&', VSCHEME_CMDJUMP_ERROR.length());
        if (idx < 0) {
            idx = url.length();
        }
        return CodecUtils.urlDecode(url.substring(VSCHEME_CMDJUMP_ERROR.length(), idx));
    }

    public static String makeErrorJumpUrl(String url) {
        UrlHelper instance = UrlHelper.INSTANCE;
        // Only URLs that UrlHelper reports as http, file or data URLs are wrapped; any other URL
        // is returned unchanged.
        return instance.isHttpScheme(url) || instance.isFileUrl(url) || instance.isDataUrl(url) ? 
                VSCHEME_CMDJUMP_ERROR + CodecUtils.urlEncode(url) : url;
    }

    public static Pair2 parseBookmarksFolderRef(String url) {
        String folderId = extractFolderId(url);
        String folderName = null;
        // The name is looked up only when a folder id was found, so a URL outside the bookmarks
        // page yields a pair of two nulls.
        if (folderId != null && !folderId.isEmpty()) {
            folderName = UrlHelper.INSTANCE.getQueryParam(url, "folderName=", true);
        }
        return Pair2.create(folderId, folderName);
    }

    public static String extractFolderId(String url) {
        if (!isBookmarksUrl(url)) {
            return null;
        }
        return UrlHelper.INSTANCE.getQueryParam(url, "folder=", true);
    }

    public static Pair2 parseRestoreTabs(String url) {
        if (!isTabsUrl(url)) {
            return null;
        }

        String prefix = "/restore?ids=";
        String str = url;
        int idx = str.indexOf(prefix);
        if (idx < 0) {
            return null;
        }

        String suffix = "&selected=";
        int idxSuffix = str.indexOf(suffix);
        if (idxSuffix < 0) {
            return Pair2.create(str.substring(idx + prefix.length()).split(","), null);
        }

        // The selected value is everything after "&selected=", so any further parameter stays
        // attached to it.
        String[] li = str.substring(idx + prefix.length(), idxSuffix).split(",");
        return Pair2.create(li, str.substring(idxSuffix + suffix.length()));
    }

    public static String extractSearchQuery(String url) {
        if (!isSearchUrl(url)) {
            return null;
        }
        return UrlHelper.INSTANCE.getQueryParam(url, "q=", true);
    }

    public static String makeTabsRestoreUrl(String[] tabIds, String selectedTabId) {
        if (tabIds == null || tabIds.length == 0) {
            return VSCHEME_TABS;
        }

        StringBuilder url = new StringBuilder();
        url.append(VSCHEME_TABS);
        boolean hasIds = false;
        url.append("/restore?ids=");
        for (String id : tabIds) {
            if (id != null && !id.isEmpty()) {
                if (hasIds) {
                    url.append(',');
                }
                hasIds = true;
                url.append(id);
            }
        }
        if (!hasIds) {
            return VSCHEME_TABS;
        }
        if (selectedTabId != null && !selectedTabId.isEmpty()) {
            url.append("&selected=").append(selectedTabId);
        }
        return url.toString();
    }

    /**
     * Turns a stored favourite link into one a page can load: "folder://id" opens that bookmark
     * folder and "history://" the history page; any other URL is returned as is.
     */
    public static String toLoadableUrl(String url) {
        if (isFolderUrl(url)) {
            return makeBookmarksUrl(url.substring(STR_CONVERT_FOLDER.length()));
        }
        return isHistoryScheme(url) ? VSCHEME_HISTORY : url;
    }

    /**
     * This check, like isErrorJumpUrl, isFolderUrl, isHistoryScheme, isInternalUrl and isTabsUrl,
     * is a plain prefix test. The page checks use isUrlPrefixMatch instead.
     */
    public static boolean isBlockerJumpUrl(String url) {
        return startsWithIgnoreCase(url, VSCHEME_CMDJUMP_BLOCKER);
    }

    public static boolean isBookmarksUrl(String url) {
        return isUrlPrefixMatch(url, VSCHEME_BOOKMARKS);
    }

    public static boolean isDownloaderUrl(String url) {
        return isUrlPrefixMatch(url, VSCHEME_DOWNLOADER);
    }

    public static boolean isErrorJumpUrl(String url) {
        return startsWithIgnoreCase(url, VSCHEME_CMDJUMP_ERROR);
    }

    public static boolean isHistoryUrl(String url) {
        return isUrlPrefixMatch(url, VSCHEME_HISTORY);
    }

    public static boolean isFolderUrl(String url) {
        return startsWithIgnoreCase(url, STR_CONVERT_FOLDER);
    }

    public static boolean isHistoryScheme(String url) {
        return startsWithIgnoreCase(url, STR_CONVERT_HISTORY);
    }

    public static boolean isReadAloudUrl(String url) {
        return isUrlPrefixMatch(url, VSCHEME_READALOUD);
    }

    public static boolean isScannerUrl(String url) {
        return isUrlPrefixMatch(url, VSCHEME_SCANNER);
    }

    public static boolean isSearchUrl(String url) {
        return isUrlPrefixMatch(url, VSCHEME_SEARCH);
    }

    public static boolean isSkinsUrl(String url) {
        return isUrlPrefixMatch(url, VSCHEME_SKINS);
    }

    public static boolean isInternalUrl(String url) {
        return startsWithIgnoreCase(url, "v://");
    }

    public static boolean isTabsUrl(String url) {
        return startsWithIgnoreCase(url, VSCHEME_TABS);
    }

    public static boolean isUrlPrefixMatch(String url, String expected) {
        if (!startsWithIgnoreCase(url, expected)) {
            return false;
        }
        return url.length() <= expected.length() ||
               url.charAt(expected.length()) == '?' ||
               url.charAt(expected.length()) == '/';
    }

    /**
     * Null gives false. Only the leading part of the URL, as long as the prefix, is compared.
     */
    public static boolean startsWithIgnoreCase(String url, String expected) {
        return url != null && url.length() >= expected.length() &&
               expected.equalsIgnoreCase(url.substring(0, expected.length()));
    }
}
