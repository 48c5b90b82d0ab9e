package adblock.model;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A request rule, and the rule a match returns. The pattern is the rule text without "@@" and
 * "$options": a leading "|" anchors at the host or one of its parent domains (the "||" of filter
 * lists), a trailing "|" at the end of the URL, "^" stands for a separator or the end, "*" for
 * anything, and "/.../" is a regular expression. Options hold the request types (the TYPE_ bits;
 * none means every type but document and popup) and the OPTION_ bits. Domains limit the rule to
 * the pages of those sites; "~" marks a site where it does not apply.
 */
public class FilterResult extends TextItem {
    public static final int TYPE_OTHER = 0x1;
    public static final int TYPE_IMAGE = 0x2;
    public static final int TYPE_STYLESHEET = 0x4;
    public static final int TYPE_OBJECT = 0x8;
    public static final int TYPE_SUBDOCUMENT = 0x10;
    public static final int TYPE_DOCUMENT = 0x20;
    public static final int TYPE_XMLHTTPREQUEST = 0x40;
    public static final int TYPE_MEDIA = 0x80;
    public static final int TYPE_FONT = 0x100;
    public static final int TYPE_WEBSOCKET = 0x200;
    public static final int TYPE_PING = 0x400;
    public static final int TYPE_POPUP = 0x800;
    public static final int TYPE_SCRIPT = 0x1000;
    public static final int TYPE_MASK = 0x1fff;
    public static final int DEFAULT_TYPES = TYPE_MASK & ~(TYPE_DOCUMENT | TYPE_POPUP);

    public static final int OPTION_EXCEPTION = 0x10000;
    public static final int OPTION_THIRD_PARTY = 0x20000;
    public static final int OPTION_FIRST_PARTY = 0x40000;
    public static final int OPTION_MATCH_CASE = 0x80000;
    /**
     * The pattern starts at the beginning of the URL (a single leading "|" in a filter list).
     */
    public static final int OPTION_START = 0x100000;

    public final String pattern;
    public final String[] domains;
    public final int options;
    public Pattern regex;

    public FilterResult(String pattern) {
        this(pattern, null, 0);
    }

    public FilterResult(String pattern, String[] domains, int options) {
        this.pattern = pattern;
        this.domains = domains;
        this.options = options;
    }

    public String getPattern() {
        return pattern;
    }

    public String[] getDomains() {
        return domains;
    }

    public int getOptions() {
        return options;
    }

    public boolean isException() {
        return (options & OPTION_EXCEPTION) != 0;
    }

    /**
     * A matched exception rule lets the request through.
     */
    public boolean isAllowed() {
        return isException();
    }

    /**
     * Whether this rule applies to url, requested as type (TYPE_ bits) from the page of host
     * sitekey.
     */
    public boolean matches(String url, String sitekey, int type, boolean thirdParty) {
        if (url == null) {
            return false;
        }
        int types = (options & TYPE_MASK) == 0 ? DEFAULT_TYPES : options & TYPE_MASK;
        if ((types & (type == 0 ? TYPE_OTHER : type)) == 0) {
            return false;
        }
        if ((options & OPTION_THIRD_PARTY) != 0 && !thirdParty || (options & OPTION_FIRST_PARTY) != 0 && thirdParty) {
            return false;
        }
        return matchesDomain(sitekey) && getRegex().matcher(url).find();
    }

    public final boolean matchesDomain(String sitekey) {
        if (domains == null || domains.length == 0) {
            return true;
        }
        boolean included = false;
        boolean hasIncludes = false;
        for (String domain : domains) {
            if (domain.startsWith("~")) {
                if (sitekey != null && isSameOrSubdomain(sitekey, domain.substring(1))) {
                    return false;
                }
            } else {
                hasIncludes = true;
                included |= sitekey != null && isSameOrSubdomain(sitekey, domain);
            }
        }
        return !hasIncludes || included;
    }

    public static boolean isSameOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith(domain) && host.charAt(host.length() - domain.length() - 1) == '.';
    }

    public final Pattern getRegex() {
        if (regex == null) {
            regex = Pattern.compile(toRegex(), (options & OPTION_MATCH_CASE) != 0 ? 0 : Pattern.CASE_INSENSITIVE);
        }
        return regex;
    }

    public final String toRegex() {
        String text = pattern == null ? "" : pattern;
        if (text.length() > 1 && text.startsWith("/") && text.endsWith("/")) {
            return text.substring(1, text.length() - 1);
        }
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int end = text.length();
        if (text.startsWith("|")) {
            builder.append("^[a-z][a-z0-9+.-]*://(?:[^/?#]*\\.)?");
            start = 1;
        } else if ((options & OPTION_START) != 0) {
            builder.append('^');
        }
        boolean endAnchor = end > start && text.charAt(end - 1) == '|';
        if (endAnchor) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '*') {
                builder.append(".*");
            } else if (c == '^') {
                builder.append("(?:[^\\w%.-]|$)");
            } else if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            } else {
                builder.append('\\').append(c);
            }
        }
        if (endAnchor) {
            builder.append('$');
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilterResult)) {
            return false;
        }
        FilterResult other = (FilterResult) o;
        return options == other.options && Objects.equals(pattern, other.pattern) && Arrays.equals(domains, other.domains);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern, options) * 31 + Arrays.hashCode(domains);
    }

    @Override
    public String toString() {
        return pattern;
    }
}
