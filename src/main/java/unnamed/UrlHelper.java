/*
 * Provides stateless string helpers for URLs through the single INSTANCE: scheme prefix tests,
 * host and authority slicing, query-parameter lookup, CDN link rewriting, private-address
 * detection and input normalisation. Most methods scan the raw string with index arithmetic rather
 * than parsing it; isPrivateAddress, isValidUrl and normalizeUrl go through UrlParser instead.
 * normalizeUrl ties several helpers together: it takes UrlParser's host range, uses isKnownSuffix
 * to choose a scheme for scheme-less input, and uses isHttpScheme to decide whether the host is
 * Punycode-encoded. Word lookups hash through ReservedWords.hashString, and escaping and decoding
 * go through UrlCodec.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class UrlHelper {

    /**
     * The class holds no other fields, so this instance carries no state between calls.
     */
    public static final UrlHelper INSTANCE = new UrlHelper();

    /**
     * Puts plain text str in the body and contentHtml in the title of a small HTML page, and
     * returns that page as a data URL. A null body becomes empty, and a null or empty title
     * becomes Untitled. Both are HTML-escaped, so any markup in them shows as text. The page is
     * centred, has a viewport meta tag and turns the text white under a dark colour scheme.
     */
    public final String buildHtmlDataUrl(String str, String contentHtml) {
        UrlCodec urlCodec = UrlCodec.INSTANCE;
        if (str == null) {
            str = "";
        }
        String escapedBody = urlCodec.escapeHtml(str);
        String html = "<head><title>" + urlCodec.escapeHtml((contentHtml == null || contentHtml.length() == 0) ? "Untitled" : contentHtml) + "</title><meta charset=\"utf-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\"><style>body{font-family:-apple-system;text-align:center;margin-top:120px;color:black}@media(prefers-color-scheme:dark){body{color:white}}</style></head><body>" + escapedBody + "</body>";
        String encoded = urlCodec.encodeUri(html);
        // If the encoder returns null, the unencoded page is appended instead, so the result
        // always starts with data:text/html.
        return "data:text/html,".concat(encoded != null ? encoded : html);
    }

    /**
     * Rewrites a few known file-hosting URL forms to the fastly jsDelivr host. It returns null
     * when no rule applies or when the URL already uses that host. The numbers are prefix lengths:
     * 25 for the cdn.jsdelivr.net prefix, 34 for raw.githubusercontent.com and 19 for github.com.
     */
    public final String toJsDelivrUrl(String url) {
        if (url == null || url.length() == 0 || kotlin.text.StringsKt.startsWith(url, "https://fastly.jsdelivr.net/", false)) {
            return null;
        }
        if (url.length() > 25 && kotlin.text.StringsKt.startsWith(url, "https://cdn.jsdelivr.net/", false)) {
            return "https://fastly.jsdelivr.net/".concat(url.substring(25));
        }
        if (url.length() > 34 && kotlin.text.StringsKt.startsWith(url, "https://raw.githubusercontent.com/", false)) {
            int ownerEnd = kotlin.text.StringsKt.indexOf(url, '/', 34, false);
            if (ownerEnd >= 0) {
                int repoEnd = kotlin.text.StringsKt.indexOf(url, '/', ownerEnd + 1, false);
                if (repoEnd > 0) {
                    return "https://fastly.jsdelivr.net/gh/" + url.substring(34, repoEnd) + "@" + url.substring(repoEnd + 1);
                }
            }
            return null;
        }
        if (url.length() <= 19 || !kotlin.text.StringsKt.startsWith(url, "https://github.com/", false)) {
            if (url.length() > 18 && kotlin.text.StringsKt.startsWith(url, "", false)) {
                return "https://fastly.jsdelivr.net/npm/".concat(url.substring(18));
            }
            return null;
        }
        int blobIndex = kotlin.text.StringsKt.indexOf(url, "/blob/", 19, false);
        if (blobIndex == -1 || blobIndex >= url.length() - 6) {
            return null;
        }
        return "https://fastly.jsdelivr.net/gh/".concat(new StringBuilder(url.substring(19, blobIndex)).append('@').append(url.substring(blobIndex + 6)).toString());
    }

    /**
     * Shortens the host of url by counting its labels. Empty hosts and anything isIpv4Address
     * accepts come back unchanged, and a host with fewer than two dots is returned whole.
     */
    public final String getBaseDomain(String url) {
        String hostName = getHostName(url);
        if (hostName.length() == 0 || isIpv4Address(hostName)) {
            return hostName;
        }
        int lastDot = kotlin.text.StringsKt.lastIndexOf(hostName, '.', kotlin.text.StringsKt.getLastIndex(hostName), false);
        if (lastDot >= 0) {
            int secondLastDot = kotlin.text.StringsKt.lastIndexOf(hostName, '.', lastDot - 1, false);
            if (secondLastDot >= 0) {
                String topLabel = hostName.substring(lastDot + 1);
                Locale locale = Locale.ROOT;
                String lowerTopLabel = topLabel.toLowerCase(locale);
                String secondLabel = hostName.substring(secondLastDot + 1, lastDot);
                String lowerSecondLabel = secondLabel.toLowerCase(locale);
                if (StringFunctionsKt.equalsWith("", lowerTopLabel, true) && StringFunctionsKt.equalsWith("github", lowerSecondLabel, true)) {
                    int thirdLastDot = kotlin.text.StringsKt.lastIndexOf(hostName, '.', secondLastDot - 1, false);
                    return thirdLastDot >= 0 ? hostName.substring(thirdLastDot + 1) : hostName;
                }
                // When the lowercased top label equals an entry here, only the last two labels are
                // kept.
                String[] suffixes = {"", "", "", "", "", ""};
                int length = suffixes.length;
                int i = 0;
                while (i < length) {
                    if (StringFunctionsKt.equalsWith(suffixes[i], lowerTopLabel, true)) {
                        return hostName.substring(secondLastDot + 1);
                    }
                    i++;
                }
                int thirdLastDot = kotlin.text.StringsKt.lastIndexOf(hostName, '.', secondLastDot - 1, false);
                return thirdLastDot >= 0 ? hostName.substring(thirdLastDot + 1) : hostName;
            }
        }
        return hostName;
    }

    public final String getLowerCaseExtension(String url) {
        String lowerCase;
        int[] findHostRange = findHostRange(url);
        if (findHostRange == null || findHostRange.length != 2 || url == null || (lowerCase = url.substring(findHostRange[0], findHostRange[1]).toLowerCase(Locale.ROOT)) == null) {
            return null;
        }
        return lowerCase;
    }

    /**
     * Returns {start, end} for the text after the last dot of the last path segment, where end
     * stops before the first ? or #. It returns null for null or empty input, when no dot comes
     * before that end, when the segment is the host right after ://, or when the text after the
     * dot is empty. A string with no slash is scanned whole, so file.txt gives {5, 8}.
     */
    public final int[] findHostRange(String url) {
        if (url == null || url.length() == 0) return null;
        int length = url.length();
        int index = url.length() - 1;
        int start = -1;
        // Scan backwards: '#' and '?' cut the end, a dot marks the start, a single '/' ends the scan.
        while (-1 < index) {
            char charAt = url.charAt(index);
            if (charAt == '#' || charAt == '?') {
                // The scan runs backwards, so each ? or # it meets pulls the end further left, and
                // the end lands on the earliest one.
                length = index;
            } else if (charAt != '.') {
                if (charAt == '/') {
                    if (start == -1 || start > length) {
                        return null;
                    }
                    if (index >= 2 && url.charAt(index - 1) == '/' && url.charAt(index - 2) == ':') {
                        return null;
                    }
                    break;
                }
            } else if (start == -1 || start > length) {
                start = index + 1;
            }
            index--;
        }
        if (start == -1 || start >= length) {
            return null;
        }
        return new int[]{start, length};
    }

    /**
     * Returns the text between :// and the next slash, with the port and any user info included.
     * Without :// the result is an empty string, not null.
     */
    public final String getAuthority(String url) {
        if (url == null) {
            return "";
        }
        int schemeEnd = kotlin.text.StringsKt.indexOf(url, "://", 0, false);
        if (schemeEnd == -1) {
            return "";
        }
        int start = schemeEnd + 3;
        int pathStart = kotlin.text.StringsKt.indexOf(url, '/', start, false);
        if (pathStart == -1) {
            pathStart = url.length();
        }
        return url.substring(start, pathStart);
    }

    public final String getHostName(String url) {
        if (url == null) {
            return "";
        }
        int schemeEnd = kotlin.text.StringsKt.indexOf(url, "://", 0, false);
        if (schemeEnd == -1) {
            return "";
        }
        int start = schemeEnd + 3;
        int pathStart = kotlin.text.StringsKt.indexOf(url, '/', start, false);
        if (pathStart == -1) {
            pathStart = url.length();
        }
        String authority = url.substring(start, pathStart);
        int portSeparator = kotlin.text.StringsKt.indexOf(authority, ':', 0, false);
        if (portSeparator == -1) {
            return authority;
        }
        return authority.substring(0, portSeparator);
    }

    /**
     * Matches name literally at the start of each &-separated pair, so name is expected to include
     * the =. With q=, the pair q=abc yields abc.
     */
    public final String getQueryParameter(String url, String name, boolean unescape) {
        if (url == null || url.length() == 0 || name == null || name.length() == 0) {
            return null;
        }
        // The query runs from the first ? to the first # anywhere in url. If the # comes before
        // the ?, the loop never runs and the result is null.
        int queryStart = kotlin.text.StringsKt.indexOf(url, '?', 0, false);
        if (queryStart < 0) {
            return null;
        }
        int queryEnd = kotlin.text.StringsKt.indexOf(url, '#', 0, false);
        if (queryEnd < 0) {
            queryEnd = url.length();
        }
        int start = queryStart + 1;
        while (start < queryEnd) {
            int ampersand = kotlin.text.StringsKt.indexOf(url, '&', start, false);
            int end = ampersand < 0 ? queryEnd : Math.min(ampersand, queryEnd);
            int segmentLength = end - start;
            // A bare key without value yields an empty string
            if (segmentLength == name.length() - 1 && kotlin.text.StringsKt.contains(name, '=', false) && kotlin.text.StringsKt.regionMatches(url, start, name, 0, segmentLength, false)) {
                return "";
            }
            if (name.length() + start <= end && kotlin.text.StringsKt.startsWith(url, name, start, false)) {
                String value = url.substring(start + name.length(), end);
                // With unescape set, the slice is passed through UrlCodec.decodeUriComponent;
                // otherwise the raw slice is returned.
                return unescape ? UrlCodec.INSTANCE.decodeUriComponent(value) : value;
            }
            // Moves past the & to the next pair. The first matching pair wins, and later
            // duplicates are ignored.
            start = end + 1;
        }
        return null;
    }

    /**
     * Works like getQueryParameter but searches from startIndex and accepts name only right after
     * & or ?. The value runs to the next & or #, or to the end of url. The result is null if
     * name.length() plus startIndex already reaches the end of url.
     */
    public final String getParameterValueFrom(String url, String name, int startIndex, boolean unescape) {
        if (url == null || url.length() == 0 || name == null || name.length() == 0 || name.length() + startIndex >= url.length()) {
            return null;
        }
        int length = name.length();
        // Find an occurrence of the name that starts a query parameter
        while (true) {
            int found = kotlin.text.StringsKt.indexOf(url, name, startIndex, false);
            if (found < 0) {
                return null;
            }
            // A match at index 0, or after any other character, is skipped and the search resumes
            // just past it, so x= does not match inside yx=1.
            if (found > 0) {
                char previous = url.charAt(found - 1);
                if (previous == '&' || previous == '?') {
                    startIndex = found + length;
                    break;
                }
            }
            startIndex = found + length;
            if (startIndex < 0) {
                break;
            }
        }
        int end = kotlin.text.StringsKt.indexOf(url, '&', startIndex, false);
        int fragmentStart = kotlin.text.StringsKt.indexOf(url, '#', startIndex, false);
        // The fragmentStart > 0 test ignores a # at index 0. A # that comes before the next & ends
        // the value there.
        if (fragmentStart > 0 && (fragmentStart < end || end < 0)) {
            end = fragmentStart;
        }
        if (end < 0) {
            end = url.length();
        }
        if (unescape) {
            return UrlCodec.INSTANCE.decodeUriComponent(url.substring(startIndex, end));
        }
        return url.substring(startIndex, end);
    }

    public final boolean isAboutUrl(String str) {
        // Needs at least one character after about:, so about: alone is false. The prefix compare
        // ignores case.
        return str != null && str.length() > 6 && StringFunctionsKt.equalsWith(str.substring(0, 6), "about:", true);
    }

    /**
     * Accepts 2 to 4 characters, lowercases them and compares their ReservedWords hash against a
     * fixed set of values. Any other length or hash gives false.
     */
    public final boolean isTopLevelDomain(String str) {
        if (str == null || str.length() < 2 || str.length() > 4) {
            return false;
        }
        ReservedWords reservedWords = ReservedWords.INSTANCE;
        String lowerCase = str.toLowerCase(Locale.ROOT);
        switch (reservedWords.hashString(lowerCase)) {
            case 28452687:
            case 64265976:
            case 81264632:
            case 126179678:
            case 165189410:
            case 332272014:
            case 349563905:
            case 386741379:
            case 389695411:
            case 401942050:
            case 549370325:
            case 689844662:
            case 763428773:
            case 796594828:
            case 800031551:
            case 819479319:
            case 932348892:
            case 985168431:
            case 994678331:
            case 1007696517:
            case 1115827628:
            case 1172229415:
            case 1173231464:
            case 1307856461:
            case 1454795260:
            case 1558932844:
            case 1592227892:
            case 1625637477:
            case 1693611228:
            case 1739555145:
            case 1760659091:
            case 1775475377:
            case 1999275047:
            case 2013460932:
            case 2015764437:
            case 2061805411:
            case 2093577775:
                return true;
            default:
                return false;
        }
    }

    public final boolean isDataUrl(String str) {
        return str != null && str.length() > 4 && StringFunctionsKt.equalsWith(str.substring(0, 5), "data:", true);
    }

    public final boolean isFileUrl(String str) {
        return str != null && str.length() > 6 && StringFunctionsKt.equalsWith(str.substring(0, 7), "file://", true);
    }

    public final boolean isHttpUrl(String str) {
        return str != null && str.length() > 6 && StringFunctionsKt.equalsWith(str.substring(0, 7), "http://", true);
    }

    public final boolean isHttpsUrl(String str) {
        return str != null && str.length() > 7 && StringFunctionsKt.equalsWith(str.substring(0, 8), "https://", true);
    }

    public final boolean isIpv4Address(String str) {
        if (!kotlin.text.StringsKt.startsWith(str, "[", false) && !kotlin.text.StringsKt.contains(str, ":", false)) {
            int length = str.length();
            int dots = 0;
            for (int i = 0; i < length; i++) {
                char charAt = str.charAt(i);
                if (charAt == '.') {
                    dots++;
                } else if (Intrinsics.compare(charAt, '0') < 0 || Intrinsics.compare(charAt, '9') > 0) {
                    return false;
                }
            }
            return dots == 3;
        }
        return true;
    }

    public final boolean isJavascriptUrl(String str) {
        // javascript: on its own passes, because only its 11 characters are required.
        return str != null && str.length() > 10 && StringFunctionsKt.equalsWith(str.substring(0, 11), "javascript:", true);
    }

    public final boolean isKnownSuffix(String str) {
        if (isIpv4Address(str)) {
            return true;
        }
        int end = kotlin.text.StringsKt.last(str) == '.' ? str.length() - 1 : str.length();
        int lastDot = kotlin.text.StringsKt.lastIndexOf(str, '.', end - 1, false);
        int labelStart = lastDot + 1;
        if (labelStart == 0) {
            return true;
        }
        ReservedWords reservedWords = ReservedWords.INSTANCE;
        String label = str.substring(labelStart, end);
        Locale locale = Locale.ROOT;
        String lowerCase = label.toLowerCase(locale);
        switch (reservedWords.hashString(lowerCase)) {
            case 233246255:
            case 689013009:
            case 884420632:
            case 1578185509:
                return true;
            case 186586613:
                // With a single dot, previousDot is -1, so the previous label is everything before
                // lastDot.
                int previousDot = kotlin.text.StringsKt.lastIndexOf(str, '.', lastDot - 1, false);
                String previousLabel = str.substring(previousDot + 1, lastDot).toLowerCase(locale);
                return reservedWords.hashString(previousLabel) == 233246255;
            default:
                return false;
        }
    }

    /**
     * Only http and https URLs are considered. The host comes from UrlParser, with its dots
     * normalised and one trailing dot removed before the checks below.
     */
    public final boolean isPrivateAddress(String str) {
        if (!isHttpScheme(str)) {
            return false;
        }
        UrlParser.Companion companion = UrlParser.Companion;
        UrlParser parsed = companion.parse(str);
        if (!parsed.isValid()) {
            return false;
        }
        String host = parsed.getHost();
        if (host == null) {
            return false;
        }
        String normalizedHost = kotlin.text.StringsKt.removeSuffix(companion.normalizeDots(host), ".");
        if (kotlin.text.StringsKt.endsWith(normalizedHost, ".local", false)) {
            // A .local name counts only if something comes before the suffix, so .local alone is
            // false.
            return normalizedHost.length() > 6;
        }
        if (!kotlin.text.StringsKt.startsWith(normalizedHost, '[', false) || !kotlin.text.StringsKt.contains(normalizedHost, ']', false)) {
            List<String> octets = kotlin.text.StringsKt.split(normalizedHost, new char[]{}, false, 0);
            // Each of the four parts must be 1 to 3 decimal digits, with no leading zero, and at
            // most 255. The address is then private if it is 10.x, 172.16 to 172.31, 192.168.x or
            // 169.254.x. Any other part count gives false.
            if (octets.size() == 4) {
                if (!octets.isEmpty()) {
                    for (String octet : octets) {
                        if (octet.length() <= 0 || octet.length() >= 4 || (octet.length() != 1 && octet.charAt(0) == '0')) {
                            return false;
                        }
                        for (int i = 0; i < octet.length(); i++) {
                            char charAt = octet.charAt(i);
                            // ':' is the character right after '9', so this rejects anything that
                            // is not an ASCII digit.
                            if ('0' > charAt || charAt >= ':') {
                                return false;
                            }
                        }
                        if (Integer.parseInt(octet) > 255) {
                            return false;
                        }
                    }
                }
                if (Intrinsics.areEqual(octets.get(0), "10")) {
                    return true;
                }
                if (Intrinsics.areEqual(octets.get(0), "172")) {
                    int second = Integer.parseInt(octets.get(1));
                    if (16 <= second && second < 32) {
                        return true;
                    }
                }
                return (Intrinsics.areEqual(octets.get(0), "192") && Intrinsics.areEqual(octets.get(1), "168")) || (Intrinsics.areEqual(octets.get(0), "169") && Intrinsics.areEqual(octets.get(1), "254"));
            }
            return false;
        }
        // For a bracketed host, the brackets and any %zone suffix are dropped. The first group
        // must then be exactly four hex digits, so fc00 passes but fc0 does not.
        String bracketContent = normalizedHost.substring(1, kotlin.text.StringsKt.getLastIndex(normalizedHost));
        String address = kotlin.text.StringsKt.substringBefore(bracketContent, '%', bracketContent);
        String firstGroup = kotlin.text.StringsKt.substringBefore(address, ':', address);
        if (firstGroup.length() != 4) {
            return false;
        }
        Integer parseIntOrNull = kotlin.text.StringsKt.toIntOrNull(firstGroup, 16);
        if (parseIntOrNull == null) {
            return false;
        }
        // fc00 parses to 64512 and fdff to 65023; fe80 parses to 65152 and febf to 65215. These
        // are the bounds of the two accepted ranges.
        int intValue = parseIntOrNull.intValue();
        // Unique local (fc00::/7) or link-local (fe80::/10) prefix
        boolean uniqueLocal = 64512 <= intValue && intValue < 65024;
        if (!uniqueLocal) {
            boolean linkLocal = 65152 <= intValue && intValue < 65216;
            if (!linkLocal) {
                return false;
            }
        }
        List<String> groups = kotlin.text.StringsKt.split(address, new char[]{}, false, 0);
        ArrayList<String> arrayList = new ArrayList<>();
        for (String group : groups) {
            if (group.length() > 0) {
                arrayList.add(group);
            }
        }
        // Empty groups are dropped before counting. With a ::, fewer than eight groups may remain
        // and :: may appear only once; without one, exactly eight groups are required.
        if (kotlin.text.StringsKt.contains(address, "::", false)) {
            if (arrayList.size() >= 8) {
                return false;
            }
            int firstDoubleColon = kotlin.text.StringsKt.indexOf(address, "::", 0, false);
            if (firstDoubleColon != kotlin.text.StringsKt.lastIndexOf(address, "::", kotlin.text.StringsKt.getLastIndex(address), false)) {
                return false;
            }
        } else if (arrayList.size() != 8) {
            return false;
        }
        // A trailing single colon is rejected, but a trailing :: is allowed.
        if (kotlin.text.StringsKt.endsWith(address, ':', false) && !kotlin.text.StringsKt.endsWith(address, "::", false)) {
            return false;
        }
        if (arrayList.isEmpty()) {
            return true;
        }
        // Each group must be at most four characters, drawn from 0-9 and lowercase a-f. Uppercase
        // hex letters fail this check.
        for (String group : arrayList) {
            if (group.length() <= 4) {
                int length = group.length();
                int i = 0;
                while (i < length) {
                    char charAt = group.charAt(i);
                    if (('0' > charAt || charAt >= ':') && ('a' > charAt || charAt >= 'g')) {
                        return false;
                    }
                    i++;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Performs the same hash lookup as isTopLevelDomain, but for 2 to 5 characters and with a
     * different value set; some values, such as 81264632, appear in both sets.
     */
    public final boolean isKnownShortCode(String str) {
        if (str == null || str.length() < 2 || str.length() > 5) {
            return false;
        }
        ReservedWords reservedWords = ReservedWords.INSTANCE;
        String lowerCase = str.toLowerCase(Locale.ROOT);
        switch (reservedWords.hashString(lowerCase)) {
            case 3847354:
            case 9568862:
            case 81264632:
            case 81930561:
            case 107123353:
            case 126179678:
            case 140994747:
            case 172819050:
            case 190100404:
            case 313906034:
            case 324664358:
            case 349563905:
            case 394057630:
            case 401942050:
            case 414455207:
            case 415430052:
            case 428139183:
            case 479113676:
            case 512218191:
            case 521295666:
            case 560628411:
            case 608526472:
            case 622106444:
            case 687482999:
            case 718140131:
            case 733429268:
            case 807282548:
            case 831243175:
            case 838714884:
            case 843086363:
            case 846958475:
            case 851561760:
            case 855761738:
            case 912646323:
            case 917017690:
            case 930611925:
            case 937672157:
            case 957034884:
            case 985168431:
            case 994678331:
            case 1000779705:
            case 1014739318:
            case 1103121146:
            case 1108586424:
            case 1123614135:
            case 1155674324:
            case 1161994020:
            case 1215239210:
            case 1234200878:
            case 1319876930:
            case 1321096783:
            case 1387028997:
            case 1413036331:
            case 1458270773:
            case 1558932844:
            case 1583569252:
            case 1625637477:
            case 1734170793:
            case 1739555145:
            case 1740189627:
            case 1768878331:
            case 1778226052:
            case 1792002250:
            case 1809528708:
            case 1810343100:
            case 1876522621:
            case 1944662444:
            case 1990761014:
            case 1999275047:
            case 2015764437:
            case 2022745637:
            case 2061805411:
            case 2072937858:
            case 2075848807:
            case 2093577775:
                return true;
            default:
                return false;
        }
    }

    public final boolean isHttpScheme(String str) {
        // Either prefix matches regardless of case, and strings shorter than 7 characters fail
        // before any substring is taken.
        return str != null && str.length() > 6 && (isHttpUrl(str) || isHttpsUrl(str));
    }

    public final boolean isValidUrl(String str) {
        // Validity is decided entirely by UrlParser.
        return UrlParser.Companion.parse(str).isValid();
    }

    public final boolean isViewSource(String str) {
        // Needs at least one character after view-source:.
        return str != null && str.length() > 12 && StringFunctionsKt.equalsWith(str.substring(0, 12), "view-source:", true);
    }

    /**
     * Turns user input into a URL string. Null, empty or unparsable input goes to
     * UrlUtils2.replaceKeywordPlaceholder with fallbackUrl instead. Otherwise the trimmed input is
     * rebuilt: it gains a scheme if it has none, the text around the host is copied, and the host
     * is dot-normalised and Punycode-encoded only when the input already has an http or https
     * scheme.
     */
    public final String normalizeUrl(String str, String fallbackUrl) {
        UrlParser.Companion companion = UrlParser.Companion;
        UrlParser parsed = companion.parse(str);
        if (str == null || str.length() == 0 || !parsed.isValid()) {
            return UrlUtils2.instance.replaceKeywordPlaceholder(fallbackUrl, str);
        }
        String trimmed = kotlin.text.StringsKt.trim(str).toString();
        StringBuilder sb = new StringBuilder();
        int[] hostRange = parsed.getHostRange();
        if (!parsed.hasScheme()) {
            if (hostRange != null) {
                String host = parsed.getHost();
                if (host == null) {
                    host = trimmed.substring(hostRange[0], hostRange[1]);
                }
                sb.append(isKnownSuffix(companion.normalizeDots(host)) ? "http://" : "https://");
            } else {
                sb.append("http://");
            }
        }
        if (hostRange != null) {
            sb.append(trimmed.substring(0, hostRange[0]));
            // isHttpScheme checks the trimmed input, not the prefix added above, so a host typed
            // without a scheme is copied unencoded.
            if (isHttpScheme(trimmed)) {
                sb.append(PunycodeConverter.instance.encodeHost(companion.normalizeDots(trimmed.substring(hostRange[0], hostRange[1]))));
            } else {
                sb.append(trimmed.substring(hostRange[0], hostRange[1]));
            }
            if (hostRange[1] < trimmed.length()) {
                sb.append(trimmed.substring(hostRange[1]));
            }
            kotlin.Unit unused = kotlin.Unit.INSTANCE;
        } else if (isJavascriptUrl(trimmed)) {
            sb.append("javascript:");
            sb.append(trimmed.substring(11));
        } else {
            sb.append(trimmed);
        }
        return sb.toString();
    }
}
