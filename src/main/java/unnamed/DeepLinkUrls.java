package unnamed;

import app.bookmarks2.HtmlEscaper;
import app.bookmarks2.UrlHelper;

public final class DeepLinkUrls {
    public static final DeepLinkUrls INSTANCE = new DeepLinkUrls();

    public final String parseId(String url, String target, String key) {
        if (url == null) {
            return null;
        }
        int prefixLength;
        if (StringFunctionsKt.startsWith(url, "v://", true)) {
            prefixLength = 4;
        } else {
            if (!StringFunctionsKt.startsWith(url, "via://", true)) {
                return null;
            }
            prefixLength = 6;
        }
        if (!StringFunctionsKt.regionMatches(url, prefixLength, target, 0, target.length(), true)) {
            return null;
        }
        int afterTarget = prefixLength + target.length();
        if (!StringFunctionsKt.startsWithAt(url, "?", afterTarget, false, 4, null)
                && !StringFunctionsKt.startsWithAt(url, "/?", afterTarget, false, 4, null)) {
            return null;
        }
        return UrlHelper.INSTANCE.getQueryParam(url, key, true);
    }

    /**
     * Any '&' or '=' left in the encodeUrl output is replaced so the value cannot split into extra
     * query parameters.
     */
    public final String encodeParam(String value) {
        return StringFunctionsKt.replaceString(
                StringFunctionsKt.replaceString(TextUtilsKt.encodeUrl(value), "&", "%26", false, 4, null),
                "=", "%3D", false, 4, null);
    }

    public final String getFavoriteId(String url) {
        return parseId(url, "favorites", "id=");
    }

    public final String getBookmarkId(String url) {
        return parseId(url, "bookmarks", "item=");
    }

    public final String buildFavoriteUrl(String id) {
        return "v://favorites?id=" + encodeParam(id);
    }

    /**
     * Non-javascript URLs yield an empty string, so the result can always be appended inside a
     * tag.
     */
    public final String getScriptAttribute(String url) {
        if (UrlHelper.INSTANCE.isJavascriptUrl(url)) {
            return " data-script=\"" + HtmlEscaper.INSTANCE.escapeHtml(url)
                    + "\" onclick=\"location.href=this.dataset.script;return false\"";
        }
        return "";
    }
}
