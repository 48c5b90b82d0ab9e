/*
 * Splits a URL string into index ranges for scheme, user info, host, port, path, query and
 * fragment, then decides whether the string looks like a navigable URL. The constructor runs
 * parseUrl, which fills the ranges and then sets validUrl through checkValidity. The getters only
 * slice url by those ranges, lower-casing scheme and host. Choosing a scheme may build a second
 * UrlParser on the text before the first ':' to tell 'host:port' from 'scheme:'. A null or empty
 * url leaves every range null and validUrl false.
 */
package unnamed;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class UrlParser {
    public final String url;

    /**
     * Each range is {start, end} into url with end exclusive, or null when the part is absent;
     * only parseUrl sets them.
     */
    public int[] schemeRange;
    public int[] userInfoRange;
    public int[] hostRange;
    public int[] portRange;
    public int[] pathRange;
    public int[] queryRange;
    public int[] fragmentRange;

    public boolean validUrl;

    public static final Companion companion = new Companion(null);
    public static final class Companion {
        public Companion() {

        } public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        // Replaces ideographic and fullwidth full stops with '.'
        public final String normalizeDots(String host) {
            int index = 0;

            while (index < host.length()) {
                char current = host.charAt(index);
                // 12290, 65294 and 65377 are the char codes of those three full stops. A
                // StringBuilder is made only at the first match, so a host without one comes back
                // as the same String.
                if (current != 12290 && current != 65294 && current != 65377) {
                    ++index;
                    continue;
                }

                StringBuilder builder = new StringBuilder(host.length());
                builder.append(host, 0, index);

                for (; index < host.length(); ++index) {
                    char ch = host.charAt(index);
                    if (ch == 12290 || ch == 65294 || ch == 65377) {
                        ch = '.';
                    }

                    builder.append(ch);
                }

                host = builder.toString();
                break;
            }

            return host;
        }

        public final UrlParser parse(String url) {
            return new UrlParser(url);
        }
    }

    public UrlParser(String url) {
        // All ranges index the string returned by StringsKt.trim, not the argument, so offsets
        // differ when the input had surrounding whitespace.
        this.url = (url == null) ? null : kotlin.text.StringsKt.trim(url).toString();
        this.parseUrl();
    }

    /**
     * Reads the ranges parseUrl has set, so it runs last. Non-web schemes in the form
     * 'scheme:rest' pass by name, and http, https and ftp need an acceptable host. Other schemes
     * need no whitespace, and scheme-less input is judged by isValidHost.
     */
    public final boolean checkValidity() {
        if (this.url != null && this.url.length() != 0) {
            CharSetMatcher matcher = CharSetMatcher.INSTANCE;
            int whitespaceIndex = matcher.indexOfWhitespace(this.url, 0);
            String scheme = this.getScheme();
            if (scheme != null) {
                if (!Intrinsics.areEqual("http", scheme) && !Intrinsics.areEqual("https", scheme) && !Intrinsics.areEqual("ftp", scheme)) {
                    if (this.pathRange != null) {
                        // Holds only when parseUrl took the opaque branch, where the path starts
                        // right after ':' because no '//' followed it.
                        if (this.pathRange[0] == this.schemeRange[1] + 1) {
                            if (!Intrinsics.areEqual("javascript", scheme) && !Intrinsics.areEqual("data", scheme)) {
                                if (Intrinsics.areEqual("about", scheme)) {
                                    // about passes with an empty path or with one that
                                    // containsOnly accepts when '-' is added. Otherwise it falls
                                    // through to the name list below, which does not include it,
                                    // and fails.
                                    if (this.pathRange[0] == this.pathRange[1] || matcher.containsOnly(this.getPath(), 3, new int[]{45})) {
                                        return true;
                                    }
                                }

                                if (!Intrinsics.areEqual("view-source", scheme) && !Intrinsics.areEqual("magnet", scheme) && !Intrinsics.areEqual("sms", scheme)
                                        && !Intrinsics.areEqual("tel", scheme) && !Intrinsics.areEqual("mailto", scheme) && !Intrinsics.areEqual("geo", scheme)
                                        && !Intrinsics.areEqual("tg", scheme)) {
                                    return false;
                                }
                            }

                            return true;
                        }
                    }

                    // Reached for other schemes not in the opaque form: the url is valid exactly
                    // when it holds no whitespace.
                    return whitespaceIndex < 0;
                }

                if (this.hostRange != null) {
                    // Whitespace is allowed only after the host start, and
                    // containsIllegalChars(host, true) must return true, meaning the host holds
                    // none of that set.
                    if ((whitespaceIndex > this.hostRange[0] || whitespaceIndex < 0) && this.containsIllegalChars(this.getHost(), true)) {
                        return true;
                    }
                }

                return false;
            } else {
                if (this.pathRange == null) {
                    return false;
                }

                // Whitespace inside the host part rejects scheme-less input. In 'a b.com/x' the
                // space at 1 comes before the path start at 7.
                if (whitespaceIndex > 0) {
                    if (whitespaceIndex < this.pathRange[0]) {
                        return false;
                    }
                }

                return this.isValidHost(this.getHost());
            }
        } else {
            return false;
        }
    }

    public final String getFragment() {
        return this.substringOf(this.fragmentRange);
    }

    public final String getHost() {
        String host = this.substringOf(this.hostRange);
        if (host == null) {
            return null;
        }
        return host.toLowerCase(Locale.ROOT);
    }

    public final int[] getHostRange() {
        return this.hostRange;
    }

    public final String getLastPathComponent() {
        return this.substringOf(this.getLastPathComponentRange());
    }

    /**
     * A trailing '/' is skipped, then the part after the previous '/' is taken, clamped to the
     * path start. For 'x.com/a/b/' the path is {5,10}, end drops to 9, the '/' at 7 gives start 8,
     * and the result is 'b'. A path of just '/' gives an empty range.
     */
    public final int[] getLastPathComponentRange() {
        if (this.pathRange == null) {
            return null;
        }

        int end = this.pathRange[1];
        if (end > 0 && this.url.charAt(end - 1) == '/') {
            --end;
        }

        return this.makeRange(Math.max(this.pathRange[0], kotlin.text.StringsKt.lastIndexOf(this.url, '/', end - 1, false) + 1), end);
    }

    public final String getPath() {
        return this.substringOf(this.pathRange);
    }

    public final String getPort() {
        return this.substringOf(this.portRange);
    }

    public final String getQuery() {
        return this.substringOf(this.queryRange);
    }

    /**
     * A negative start, such as a not-found index of -1, or an end before the start gives null;
     * {n, n} stays as an empty part.
     */
    public final int[] makeRange(int min, int max) {
        int[] range;
        if (min >= 0 && max >= min) {
            range = new int[]{min, max};
        } else {
            range = null;
        }

        return range;
    }

    public final String getScheme() {
        if (!this.hasScheme()) {
            return null;
        } else {
            String scheme = this.substringOf(this.schemeRange);
            if (scheme != null) {
                return scheme.toLowerCase(Locale.ROOT);
            } else {
                return null;
            }
        }
    }

    public final String substringOf(int[] range) {
        if (range != null && range.length >= 2) {
            if (range[1] >= range[0]) {
                return this.url.substring(range[0], range[1]);
            }

            return null;
        } else {
            return null;
        }
    }

    public final String getUserInfo() {
        return this.substringOf(this.userInfoRange);
    }

    public final boolean hasScheme() {
        return this.schemeRange != null;
    }

    // Splits the url into the ranges of scheme, user info, host, port, path, query and fragment
    public final void parseUrl() {
        if (this.url != null && this.url.length() != 0) {
            int end = this.url.length();
            // The scheme candidate is everything before the first ':'. parseSchemeRange may reject
            // it, for example when that text is itself a valid url.
            this.schemeRange = this.parseSchemeRange(0, kotlin.text.StringsKt.indexOf(this.url, ':', 0, false));
            int hostStart;
            if (this.schemeRange != null) {
                int schemeEnd = this.schemeRange[1];
                int afterColon = schemeEnd + 1;
                int secondSlash = schemeEnd + 2;
                // Without '//' right after the colon, the remainder is an opaque path:
                // 'mailto:a@b' gets path 'a@b' and no host. Checking secondSlash first keeps
                // charAt inside the string.
                if (secondSlash >= end || this.url.charAt(afterColon) != '/' || this.url.charAt(secondSlash) != '/') {
                    this.pathRange = this.makeRange(afterColon, end);
                    this.validUrl = this.checkValidity();
                    return;
                }
                hostStart = schemeEnd + 3;
            } else {
                hostStart = 0;
            }

            if (hostStart >= end) {
                this.validUrl = this.checkValidity();
                return;
            }

            this.fragmentRange = this.makeRange(kotlin.text.StringsKt.indexOf(this.url, '#', hostStart, false), end);
            if (this.fragmentRange != null) {
                end = this.fragmentRange[0];
                ++this.fragmentRange[0];
            }

            // If the first '?' lies past the fragment start, its start exceeds end and makeRange
            // drops it.
            this.queryRange = this.makeRange(kotlin.text.StringsKt.indexOf(this.url, '?', hostStart, false), end);
            if (this.queryRange != null) {
                end = this.queryRange[0];
                ++this.queryRange[0];
            }

            // The path keeps its leading '/'. Without one, the path becomes an empty range where
            // the host part ends, so 'a.com?x' gets path {5,5}.
            this.pathRange = this.makeRange(kotlin.text.StringsKt.indexOf(this.url, '/', hostStart, false), end);
            if (this.pathRange != null) {
                end = this.pathRange[0];
            } else {
                this.pathRange = new int[]{end, end};
            }

            // The last ':' before the path marks a port only when the text after it is empty or
            // passes containsOnlyDefault; the host then ends before that colon.
            int portColon = kotlin.text.StringsKt.lastIndexOf(this.url, ':', end, false);
            if (portColon > 0 && portColon < end) {
                int portStart = portColon + 1;
                if (portStart == end || CharSetMatcher.containsOnlyDefault(CharSetMatcher.INSTANCE, this.url.substring(portStart, end), 4, null, 4, null)) {
                    this.portRange = this.makeRange(portStart, end);
                    if (this.portRange != null) {
                        end = this.portRange[0] - 1;
                    }
                }
            }

            int at = kotlin.text.StringsKt.indexOf(this.url, '@', hostStart, false);
            // Only an '@' at or before the host end counts, so one in the path or query is not
            // taken as user info.
            if (at > 0 && at <= end) {
                this.userInfoRange = this.makeRange(hostStart, at);
                if (this.userInfoRange != null) {
                    hostStart = this.userInfoRange[1] + 1;
                }
            }

            this.hostRange = this.makeRange(hostStart, end);
            this.validUrl = this.checkValidity();
            return;
        }

        this.schemeRange = null;
        this.userInfoRange = null;
        this.hostRange = null;
        this.portRange = null;
        this.pathRange = null;
        this.queryRange = null;
        this.fragmentRange = null;
        this.validUrl = false;
    }

    /**
     * Returns true when value holds none of the listed characters, so true means acceptable. The
     * set used when allowSpecialChars is true leaves out '%' and '_', so 'my_host' passes with
     * true and fails with false.
     */
    public final boolean containsIllegalChars(String value, boolean allowSpecialChars) {
        int[] chars;
        if (allowSpecialChars) {
            chars = new int[]{'!', '#', '$', '&', '"', '\'', '(', ')', '*', '+', ',', '/', ';', '<', '=', '>', '?', '@', '\\', '^', '`', '{', '|', '}', '~'};
        } else {
            chars = new int[]{'!', '#', '$', '%', '&', '"', '\'', '(', ')', '*', '+', ',', '/', ';', '<', '=', '>', '?', '@', '\\', '^', '_', '`', '{', '|', '}', '~'};
        }

        return !CharSetMatcher.INSTANCE.containsAnyOfSet(value, chars);
    }

    public final boolean isIpv4(String host) {
        if (host != null && host.length() >= 7) {
            int length = host.length();
            int parts = 1;
            int octet = 0;

            for (int index = 0; index < length; index++) {
                int ch = host.charAt(index);
                if (Intrinsics.compare(ch, 48) >= 0 && Intrinsics.compare(ch, 57) <= 0) {
                    octet = octet * 10 + (ch - 48);
                    if (octet > 255) {
                        return false;
                    }
                } else {
                    if (ch != '.') {
                        return false;
                    }
                    if (++parts > 4) {
                        return false;
                    }
                    octet = 0;
                }
            }

            if (parts == 4) {
                return true;
            }
        }

        return false;
    }

    public final boolean isValidHost(String host) {
        if (host != null && host.length() != 0) {
            // Full-width dots become '.' before the dot rules below, so they count as separators.
            host = UrlParser.companion.normalizeDots(host);
            // 'localhost' is valid outright, as is any host passing containsOnlyDefault when a
            // scheme is present.
            if (!Intrinsics.areEqual("localhost", host)
                    && (this.schemeRange == null || !CharSetMatcher.containsOnlyDefault(CharSetMatcher.INSTANCE, host, 6, null, 4, null))) {
                // A bracketed host such as '[::1]' must be longer than 3 chars, and its inside
                // must pass containsOnly with ':' added.
                if (host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
                    return host.length() > 3 && CharSetMatcher.INSTANCE.containsOnly(host.substring(1, host.length() - 1), 8, new int[]{':'});
                }

                int lastDot = kotlin.text.StringsKt.lastIndexOf(host, '.', kotlin.text.StringsKt.getLastIndex(host), false);
                // Rejects a leading or trailing '.' and, when a dot sits past index 0, any '..'.
                if (lastDot != host.length() - 1 && host.charAt(0) != '.' && (lastDot <= 0 || !kotlin.text.StringsKt.contains(host, "..", false))) {
                    if (!this.containsIllegalChars(host, false)) {
                        return false;
                    }

                    // A host followed by exactly path '/' passes without the top-level check, so
                    // 'intranet/' is valid with no scheme.
                    if (Intrinsics.areEqual("/", this.getPath())) {
                        return true;
                    }

                    if (lastDot < 0) {
                        return false;
                    } else {
                        // The part after the last dot decides. If containsOnlyDefault accepts it,
                        // the whole host must be IPv4; otherwise ReservedWords must list it.
                        String topLevel = host.substring(lastDot + 1);
                        if (CharSetMatcher.containsOnlyDefault(CharSetMatcher.INSTANCE, topLevel, 4, null, 4, null)) {
                            return this.isIpv4(host);
                        } else {
                            return ReservedWords.INSTANCE.isReserved(topLevel);
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public final boolean isValid() {
        return this.validUrl;
    }

    /**
     * end is the first ':' index, so input without ':' or starting with it gets no scheme. The
     * first char must pass charMatchesDefault, and the candidate must pass containsOnly with '+',
     * '.' and '-' added.
     */
    public final int[] parseSchemeRange(int start, int end) {
        if (end > start && start >= 0) {
            CharSetMatcher matcher = CharSetMatcher.INSTANCE;
            if (!CharSetMatcher.charMatchesDefault(matcher, this.url.charAt(start), 3, null, 4, null)) {
                return null;
            }

            if (!matcher.containsOnly(this.url.substring(start, end), 7, new int[]{43, 46, 45})) {
                return null;
            }

            if (end - start == 9) {
                String candidate = this.url.substring(start, end).toLowerCase(Locale.ROOT);
                if (Intrinsics.areEqual("localhost", candidate)) {
                    return null;
                }
            }

            // A part before ':' that is itself a valid url is a host, not a scheme
            if (kotlin.text.StringsKt.indexOf(this.url, '.', start, false) < end && new UrlParser(this.url.substring(start, end)).validUrl) {
                return null;
            }

            return new int[]{start, end};
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "UrlParser{url='" + this.url + "', scheme=" + this.getScheme() + ", userInfo=" + this.getUserInfo() + ", host=" + this.getHost() + ", port=" + this.getPort() + ", path=" + this.getPath() + ", lastPathComponent=" + this.getLastPathComponent() + ", query=" + this.getQuery() + ", fragment=" + this.getFragment() + ", validUrl=" + this.validUrl + "}";
    }
}
