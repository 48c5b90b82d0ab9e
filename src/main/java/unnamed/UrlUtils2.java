/*
 * Turns URLs into display text and back. shortenUrl drops an http(s) scheme and a lone trailing
 * slash, and under a limit keeps a head and a tail around "...". extractUrls scans free text for
 * http and https schemes and uses indexOfDelimiter to find where each candidate ends. normalizeUrl
 * decodes a punycode host and a percent-encoded path. extractSearchKeyword and
 * replaceKeywordPlaceholder read and write the keyword in a search template marked by %s, %S or
 * %@. The class holds no fields besides the shared instance.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * URL helpers: display shortening, host prefix stripping, URL extraction,
 * punycode and percent decoding, and search keyword extraction/insertion.
 */
public final class UrlUtils2 {
    public static final UrlUtils2 instance = new UrlUtils2();

    /**
     * Format a URL as {@code [prefix]["..."][suffix]}. For http(s) URLs the scheme and
     * a trailing slash directly after the host are stripped.
     *
     * @param url      URL to shorten
     * @param maxChars character limit; {@code null} for at most 256 chars without ellipsis
     */
    public final String shortenUrl(String url, Integer maxChars) {
        if (url == null || url.length() == 0) return "";

        // Without an http(s) scheme the whole string is kept, so start stays 0 and end stays at
        // the full length.
        int start = 0;
        int end = url.length();
        if (UrlHelper.INSTANCE.isHttpScheme(url)) {
            start = kotlin.text.StringsKt.indexOf(url, "://", 0, false) + 3;
            int endSlash = kotlin.text.StringsKt.indexOf(url, '/', start, false);
            end -= endSlash == end - 1 ? 1 : 0;
        }

        // With no limit, at most 256 characters after the scheme are returned and no ellipsis is
        // added.
        if (maxChars == null) {
            return url.substring(start, Math.min(start + 256, end));
        }

        if (end - start <= maxChars) {
            return url.substring(start, end); // full text
        }

        // A limit of 3 or less leaves no room for text, so only dots are returned, one per allowed
        // character.
        if (maxChars <= 3) {
            return StringFunctionsKt.repeat(".", maxChars);
        }

        // The three ellipsis characters are subtracted and the head gets the larger half. For
        // maxChars 10, len is 7 and boundaryLen is 3, so the head aims at 4 characters and the
        // tail at the last 3, before findBoundary moves either cut.
        int len = maxChars - 3;
        int boundaryLen = len / 2;
        int leftEnd = len + start - boundaryLen;
        leftEnd = TextUtilsKt.findBoundary(url, leftEnd, false);
        int rightStart = TextUtilsKt.findBoundary(url, end - boundaryLen, true);
        // The coerce calls stop the head from ending before start and the tail from starting past
        // end if findBoundary moves a cut outside the kept range.
        return new StringBuilder(url.substring(start, kotlin.ranges.RangesKt.coerceAtLeast(leftEnd, start)))
                .append("...")
                .append(url.substring(kotlin.ranges.RangesKt.coerceAtMost(rightStart, end), end))
                .toString();
    }

    /**
     * Finds, from {@code pos} on, the closing partner of {@code prevChar} (a space if it opens no pair)
     * or a character accepted by the terminator check; -1 if there is none.
     */
    public final int indexOfDelimiter(String text, char prevChar, int pos) {
        if (text == null || pos >= text.length()) {
            return -1;
        }

        // Opening and closing characters in pairs: an opener sits at an even index with its
        // partner right after it.
        String delimiters = "''\"\"{}()[]<>「」『』【】〔〕〖〗〘〙〚〛（）［］｛｝＜＞〈〉《》‘’“”";
        // Only an even index counts as an opener, so a closing character or one not in the table
        // leaves the target at space. For prevChar '(' the index is 6, so the scan stops at ')'.
        int idx = kotlin.text.StringsKt.indexOf(delimiters, prevChar, 0, false);
        char closing = ' ';
        if (idx >= 0 && idx % 2 == 0) {
            closing = delimiters.charAt(idx + 1);
        }

        int textLen = text.length();
        // Stops at the first character that is either the expected closer or accepted by
        // CharSetMatcher; reaching the end gives -1.
        while (pos < textLen) {
            char ch = text.charAt(pos);
            if (ch == closing || CharSetMatcher.INSTANCE.matches(ch)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Strip {@code www.} or {@code m.} subdomain prefix (only when a 3rd-level domain exists).
     */
    public final String stripSubdomainPrefix(String host) {
        String hostName = UrlHelper.INSTANCE.getHostname(host);
        if (hostName.length() >= 2) {
            int dotIndex = kotlin.text.StringsKt.indexOf(hostName, '.', 0, false);
            if (dotIndex == 1 && hostName.charAt(0) == 'm') {
                if (kotlin.text.StringsKt.indexOf(hostName, '.', dotIndex + 1, false) != -1) {
                    return hostName.substring(2);
                }
            }
            if (dotIndex == 3 && kotlin.text.StringsKt.startsWith(hostName, "www", false)) {
                if (kotlin.text.StringsKt.indexOf(hostName, '.', dotIndex + 1, false) != -1) {
                    return hostName.substring(4);
                }
            }
        }
        return hostName;
    }

    /**
     * Return the prefix of {@code stripped} to the given length; if it is null or empty, the prefix
     * of the host of {@code fallback}; if that is null or empty too, the default value.
     */
    public final String pickPrefixOrDefault(String stripped, String fallback, String defaultValue, int maxChars) {
        // Throws NullPointerException when defaultValue is null, even on paths that would not
        // return it.
        defaultValue.getClass();
        if (stripped != null && stripped.length() != 0) {
            return kotlin.text.StringsKt.take(stripped, maxChars);
        } else if (fallback == null || fallback.length() == 0) {
            return defaultValue;
        } else {
            // The fallback's host goes through stripSubdomainPrefix before it is cut to maxChars.
            return kotlin.text.StringsKt.take(stripSubdomainPrefix(fallback), maxChars);
        }
    }

    /**
     * Short, displayable URL for a website.
     */
    public final String getDisplayUrl(String url) {
        // A null limit means up to 256 characters after the scheme, with no ellipsis.
        return shortenUrl(url, null);
    }

    /**
     * Extract all http(s) URLs from the text.
     */
    public final List extractUrls(String text) {
        // Text shorter than 8 characters gives an empty list without scanning.
        if (text == null || text.length() < 8) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        String stripped = kotlin.text.StringsKt.trim(text).toString();
        List result = new ArrayList();
        int pos = 0;

        while (pos < stripped.length()) {
            // Each pass looks for the next "://" from pos; a scheme other than http or https
            // (case-insensitive) is skipped by moving pos past it.
            int schemePos = kotlin.text.StringsKt.indexOf(stripped, "://", pos, false);
            if (schemePos < 0) {
                break;
            }
            int mark;
            // mark is the scheme length negated, so urlStart lands on the scheme's first letter.
            if (schemePos >= 5 && kotlin.text.StringsKt.equals(stripped.substring(schemePos - 5, schemePos), "https", true)) {
                mark = -5;
            } else {
                if (schemePos < 4 || !kotlin.text.StringsKt.equals(stripped.substring(schemePos - 4, schemePos), "http", true)) {
                    pos = schemePos + 3;
                    continue;
                }
                mark = -4;
            }

            // possible URL start
            int urlStart = schemePos + mark;

            // find delimiter pairs like ""
            char prevChar = urlStart > 0 ? stripped.charAt(urlStart - 1) : ' ';
            schemePos += 3;
            int delimitPos = indexOfDelimiter(stripped, prevChar, schemePos);
            // If nothing ends the candidate, it runs to the end of the text, except when it starts
            // the text; in that case an empty list is returned.
            if (delimitPos < 0) {
                if (urlStart == 0) {
                    return kotlin.collections.CollectionsKt.emptyList();
                }
                delimitPos = stripped.length();
            }

            // A candidate with nothing after "://" is dropped; otherwise only strings UrlHelper
            // accepts as valid are kept.
            if (delimitPos > schemePos) {
                String candidate = stripped.substring(urlStart, delimitPos);
                if (UrlHelper.INSTANCE.isParsable(candidate)) {
                    result.add(candidate);
                }
            }
            // Scanning resumes after the delimiter whether or not the candidate was kept.
            pos = delimitPos + 1;
        }

        return result;
    }

    /**
     * Normalize a URL by decoding a punycode host and percent-decoding the path.
     */
    public final String normalizeUrl(String url) {
        // Null input and strings shorter than 8 characters are returned unchanged. So are strings
        // whose "://" is missing or starts before index 4.
        if (url == null || url.length() < 8) {
            return url;
        }

        int schemePos = kotlin.text.StringsKt.indexOf(url, "://", 0, false);
        if (schemePos < 4) {
            return url;
        }

        // When 5 or more characters precede "://", they must end in "https" or "http"
        // (case-insensitive); otherwise the input is returned unchanged.
        if (schemePos >= 5) {
            boolean isHttps = kotlin.text.StringsKt.equals("https", url.substring(schemePos - 5, schemePos), true);
            if (!isHttps) {
                boolean isHttp = kotlin.text.StringsKt.equals("http", url.substring(schemePos - 4, schemePos), true);
                if (!isHttp) {
                    return url;
                }
            }
        }

        int hostStart = schemePos + 3;
        int slashPos = kotlin.text.StringsKt.indexOf(url, '/', hostStart, false);
        // punycodePos marks an "xn--" label; one found at or after the first slash belongs to the
        // path and is ignored.
        int punycodePos = kotlin.text.StringsKt.indexOf(url, "xn--", hostStart, false);
        // punycode only counts inside the host
        if (punycodePos > 0 && slashPos >= 0 && punycodePos >= slashPos) {
            punycodePos = -1;
        }

        // With no slash, the whole rest is host, and it is decoded only if it holds a punycode
        // label.
        if (slashPos < 0) {
            if (punycodePos >= 0) {
                String prefix = url.substring(0, hostStart);
                String host = url.substring(hostStart);
                return new StringBuilder(prefix).append(PunycodeConverter.instance.decodeHost(host)).toString();
            }
            return url;
        }

        int percentPos = kotlin.text.StringsKt.indexOf(url, '%', slashPos + 1, false);
        // A new string is built only when there is something to decode; otherwise the input object
        // itself is returned.
        if (punycodePos >= 0 || percentPos >= 0) {
            StringBuilder sb = new StringBuilder();
            if (punycodePos > 0) {
                sb.append(url.substring(0, hostStart));
                String host = url.substring(hostStart, slashPos);
                sb.append(PunycodeConverter.instance.decodeHost(host));
            } else {
                sb.append(url.substring(0, slashPos));
            }

            if (percentPos > 0) {
                sb.append(url.substring(slashPos, percentPos));
                String encoded = url.substring(percentPos);
                sb.append(PercentCodec.INSTANCE.decode(encoded));
            } else {
                sb.append(url.substring(slashPos));
            }

            return sb.toString();
        }

        return url;
    }

    /**
     * Extract the search keyword from a URL, using a template that contains {@code %s}, {@code %S} or {@code %@}.
     */
    public final String extractSearchKeyword(String url, String key) {
        if (url == null || url.length() == 0 || key == null || key.length() == 0) {
            return null;
        }

        int keyHostIndex = kotlin.text.StringsKt.indexOf(key, '/', 8, false);
        if (keyHostIndex > 0) {
            int urlHostIndex = kotlin.text.StringsKt.indexOf(url, '/', 8, false);
            if (urlHostIndex < 0) {
                return null;
            }

            // The url passes when its host slash is at the same index and it starts with the
            // template up to the character before that slash. Otherwise both must contain the same
            // listed host suffix before their host slash, or null is returned.
            if (urlHostIndex != keyHostIndex || !kotlin.text.StringsKt.startsWith(url, key.substring(0, keyHostIndex - 1), false)) {
                String[] hosts = {".baidu.com", ".bing.com", "/www.google.com", ".sogou.com"};
                int i = 0;
                while (true) {
                    if (i >= 4) {
                        i = -1;
                        break;
                    }
                    String h = hosts[i];
                    if (kotlin.text.StringsKt.lastIndexOf(key, h, keyHostIndex, false) > 0 &&
                            kotlin.text.StringsKt.lastIndexOf(url, h, urlHostIndex, false) > 0) {
                        break;
                    }
                    i++;
                }
                if (i < 0) {
                    return null;
                }
            }

            // When the url's host holds ".baidu.com" and the template has "/s?" after its host,
            // the url must also have "/s?" after its host.
            int baiduIndex = kotlin.text.StringsKt.lastIndexOf(url, ".baidu.com", urlHostIndex, false);
            if (baiduIndex > 0 && kotlin.text.StringsKt.indexOf(key, "/s?", keyHostIndex, false) > 0) {
                if (kotlin.text.StringsKt.indexOf(url, "/s?", urlHostIndex, false) < 0) {
                    return null;
                }
            }
        }

        // Placeholders are tried in the order %s, %S, %@. With none, placeholderIndex is the
        // template length, so the keyword is taken as whatever follows the whole template.
        int placeholderIndex = kotlin.text.StringsKt.indexOf(key, "%s", 0, false);
        if (placeholderIndex < 0) {
            placeholderIndex = kotlin.text.StringsKt.indexOf(key, "%S", 0, false);
        }
        if (placeholderIndex < 0) {
            placeholderIndex = kotlin.text.StringsKt.indexOf(key, "%@", 0, false);
        }
        if (placeholderIndex < 0) {
            placeholderIndex = key.length();
        }

        // A template that is only a placeholder matches any url, which is returned whole as the
        // keyword.
        if (placeholderIndex == 0 && key.length() == 2) {
            return url;
        }

        int questionIndex = kotlin.text.StringsKt.indexOf(key, '?', 0, false);
        // With no host slash, the url must start with the template up to the '?' when the
        // placeholder is in the query, or else up to the placeholder.
        if (keyHostIndex < 0 && !kotlin.text.StringsKt.startsWith(url, key.substring(0, questionIndex > 0 && placeholderIndex > questionIndex ? questionIndex : placeholderIndex), false)) {
            return null;
        }
        // Placeholder in the path, or no query at all: the url must repeat the template text
        // before the placeholder, and the keyword starts at the same index.
        if (questionIndex < 0 || placeholderIndex < questionIndex) {
            if (!kotlin.text.StringsKt.startsWith(url, key.substring(0, placeholderIndex), false)) {
                return null;
            }
            if (placeholderIndex != key.length()) {
                if (placeholderIndex != key.length() - 2) {
                    // e.g., https://www.example.com/foo%sbar/baz?a=%sb
                    int endPos = kotlin.text.StringsKt.indexOf(url, key.substring(placeholderIndex + 2), placeholderIndex, false);
                    if (endPos < 0) {
                        return null;
                    }
                    String inner = url.substring(placeholderIndex, endPos);
                    return PercentCodec.INSTANCE.decode(inner);
                }
            }
            // e.g., https://www.example.com/?%s OR https://www.example.com/%s
            int endPos = kotlin.text.StringsKt.indexOf(url, '?', placeholderIndex, false);
            if (endPos < 0) {
                endPos = kotlin.text.StringsKt.indexOf(url, '#', placeholderIndex, false);
            }
            if (endPos < 0) {
                endPos = url.length();
            }
            String inner = url.substring(placeholderIndex, endPos);
            return PercentCodec.INSTANCE.decode(inner);
        }
        // e.g, https://www.baidu.com/s?wd=%s
        int paramPos = kotlin.text.StringsKt.lastIndexOf(key, '&', placeholderIndex, false);
        if (paramPos >= 0) {
            questionIndex = Math.max(questionIndex, paramPos);
        }

        String paramName = questionIndex + 1 < placeholderIndex ? key.substring(questionIndex + 1, placeholderIndex) : null;
        // An empty name, as in "?%s", gives null.
        if (paramName == null) {
            return null;
        }

        // get the parameter value from url
        String param = UrlHelper.INSTANCE.findValueAfter(url, paramName, 0, false);

        // for baidu.com, change the parameter name
        if (param == null && kotlin.text.StringsKt.lastIndexOf(key, ".baidu.com", keyHostIndex, false) > 0) {
            // When nothing is found under the template's name and the template holds ".baidu.com",
            // the url's "wd=" parameter is tried instead.
            paramName = "wd=";
            param = UrlHelper.INSTANCE.findValueAfter(url, "wd=", 0, false);
        }

        // Template text after the placeholder inside the same parameter must be cut away from the
        // value.
        if (param != null && placeholderIndex != key.length()) {
            if (placeholderIndex != key.length() - 2) {
                // e.g., https://www.google.com/search?q=%s+Hello
                String firstPart = UrlHelper.INSTANCE.findValueAfter(key, paramName, questionIndex, false);
                // firstPart is the template's own value for the parameter, such as "%s+Hello". A
                // url value shorter than that minus the two placeholder characters cannot contain
                // it, so null is returned.
                if (firstPart == null || param.length() < firstPart.length() - 2) {
                    return null;
                }

                // firstPart.length == 2 for ("%s")
                if (firstPart.length() == 2) {
                    return PercentCodec.INSTANCE.decode(param);
                }

                // keywordBegin is at '%s'
                int keywordBegin = kotlin.text.StringsKt.indexOf(firstPart, "%s", 0, false);
                if (keywordBegin < 0) {
                    keywordBegin = kotlin.text.StringsKt.indexOf(firstPart, "%S", 0, false);
                }
                if (keywordBegin < 0) {
                    keywordBegin = kotlin.text.StringsKt.indexOf(firstPart, "%@", 0, false);
                }

                // compare the remaining characters
                int keywordEnd = keywordBegin < 0 ? -1 : kotlin.text.StringsKt.indexOf(param, firstPart.substring(keywordBegin + 2), keywordBegin, false);
                if (keywordEnd < 0) {
                    return null;
                }
                // For firstPart "%s+Hello" and value "cats+Hello", keywordBegin is 0 and "+Hello"
                // is found at 4, so the keyword is "cats".
                String inner = param.substring(keywordBegin, keywordEnd);
                return PercentCodec.INSTANCE.decode(inner);
            }
        }

        // e.g., https://www.google.com/search?q=%s
        if (param == null) {
            return null;
        }
        // The whole parameter value is percent-decoded and returned.
        return PercentCodec.INSTANCE.decode(param);
    }

    /**
     * Replace the {@code %@} / {@code %s} / {@code %S} placeholder with the encoded keyword.
     */
    public final String replaceKeywordPlaceholder(String key, String keyword) {
        // An empty or null template or keyword returns the keyword unchanged, null included.
        if (key == null || key.length() == 0 || keyword == null || keyword.length() == 0) {
            return keyword;
        }

        // decodeKeyword holds the trimmed keyword passed through PercentCodec.encode; a null
        // result becomes an empty string.
        String decodeKeyword = PercentCodec.INSTANCE.encode(kotlin.text.StringsKt.trim(keyword).toString());
        if (decodeKeyword == null) {
            decodeKeyword = "";
        }

        int keywordBegin;
        StringBuilder sb = new StringBuilder();
        // The search order here is %@, %s, %S, the reverse of extractSearchKeyword's, and only the
        // first match is replaced.
        keywordBegin = kotlin.text.StringsKt.indexOf(key, "%@", 0, false);
        if (keywordBegin < 0) {
            keywordBegin = kotlin.text.StringsKt.indexOf(key, "%s", 0, false);
        }
        if (keywordBegin < 0) {
            keywordBegin = kotlin.text.StringsKt.indexOf(key, "%S", 0, false);
        }
        // A template that is only a placeholder yields the raw keyword, neither trimmed nor
        // encoded.
        if (keywordBegin == 0 && key.length() == 2) {
            return keyword;
        }

        if (keywordBegin >= 0) {
            sb.append(key.substring(0, keywordBegin));
            sb.append(decodeKeyword);
            sb.append(key.substring(keywordBegin + 2));
        } else {
            sb.append(key);
            sb.append(decodeKeyword);
        }

        return sb.toString();
    }
}
