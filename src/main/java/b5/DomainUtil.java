package b5;

import android.webkit.WebResourceRequest;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import adblock.model.ElementRuleInfo;
import adblock.model.FilterResult;
import adblock.model.Subscription;
import adblock.model.TextItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hosts, tokens, request types and rule text for the content filter: the parser of filter-list
 * lines and the download of subscriptions.
 */
public final class DomainUtil {
    /**
     * Rules and URLs are indexed by substrings of this length.
     */
    public static final int TOKEN_LENGTH = 5;

    public static OkHttpClient client;

    private DomainUtil() {
    }

    /**
     * The lower-case host of a URL (a bare host stays itself), or null.
     */
    public static String getHost(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = url.length();
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        String host = url.substring(start, end);
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        return host.isEmpty() ? null : host.toLowerCase(Locale.ROOT);
    }

    /**
     * The registrable domain of a host: its last two labels, or three under a short second level
     * such as "co.uk". An IP address or a host of one or two labels is returned as it is.
     */
    public static String getParentDomain(String host) {
        if (host == null || host.indexOf(':') >= 0 || host.matches("[0-9.]+")) {
            return host;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2) {
            return host;
        }
        String second = labels[labels.length - 2];
        int keep = labels[labels.length - 1].length() == 2 && second.length() <= 3
                && (second.equals("co") || second.equals("com") || second.equals("net") || second.equals("org")
                || second.equals("gov") || second.equals("edu") || second.equals("ac")) ? 3 : 2;
        StringBuilder builder = new StringBuilder();
        for (int i = labels.length - keep; i < labels.length; i++) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(labels[i]);
        }
        return builder.toString();
    }

    /**
     * A request is third-party when its host and the page's host have different registrable
     * domains; without a page host it is not.
     */
    public static boolean isThirdParty(String host, String sitekey) {
        if (host == null || sitekey == null) {
            return false;
        }
        return !getParentDomain(host).equals(getParentDomain(sitekey));
    }

    /**
     * Every TOKEN_LENGTH-character substring of the literal parts of a pattern (or of a domain),
     * in lower case, which any URL the pattern matches must contain after its scheme. Regular
     * expressions have none.
     */
    public static String[] getTokens(String pattern) {
        if (pattern == null || isRegex(pattern)) {
            return new String[0];
        }
        int scheme = pattern.indexOf("://");
        String text = (scheme < 0 ? pattern : pattern.substring(scheme + 3)).toLowerCase(Locale.ROOT);
        Set<String> tokens = new LinkedHashSet<>();
        for (String part : text.split("[*^|]")) {
            for (int i = 0; i + TOKEN_LENGTH <= part.length(); i++) {
                tokens.add(part.substring(i, i + TOKEN_LENGTH));
            }
        }
        return tokens.toArray(new String[0]);
    }

    /**
     * The first token of the pattern that is not among keys yet, or null when there is none.
     */
    public static String findUnusedToken(String pattern, Collection<String> keys) {
        for (String token : getTokens(pattern)) {
            if (!keys.contains(token)) {
                return token;
            }
        }
        return null;
    }

    /**
     * Patterns that the domain index does not hold: empty ones (they would match every request of
     * the site) and regular expressions.
     */
    public static boolean isSpecialPattern(String pattern) {
        return pattern == null || pattern.isEmpty() || pattern.replace("*", "").isEmpty() || isRegex(pattern);
    }

    public static boolean isRegex(String pattern) {
        return pattern.length() > 1 && pattern.startsWith("/") && pattern.endsWith("/");
    }

    /**
     * The request type of a WebView request: document for the main frame, else from its Accept
     * header, else from its URL.
     */
    public static int getRequestType(WebResourceRequest request, String initiator) {
        if (request.isForMainFrame()) {
            return FilterResult.TYPE_DOCUMENT;
        }
        Map<String, String> headers = request.getRequestHeaders();
        String accept = headers == null ? null : headers.get("Accept");
        if (accept != null) {
            if (accept.startsWith("text/css")) {
                return FilterResult.TYPE_STYLESHEET;
            }
            if (accept.startsWith("image/")) {
                return FilterResult.TYPE_IMAGE;
            }
            if (accept.startsWith("text/html")) {
                return FilterResult.TYPE_SUBDOCUMENT;
            }
        }
        return guessRequestType(request.getUrl().toString(), initiator);
    }

    /**
     * The request type told by the extension of the URL's path; other for anything else.
     */
    public static int guessRequestType(String url, String initiator) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut < 0) {
            cut = path.indexOf('#');
        }
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return FilterResult.TYPE_OTHER;
        }
        switch (path.substring(dot + 1).toLowerCase(Locale.ROOT)) {
            case "js":
            case "mjs":
                return FilterResult.TYPE_SCRIPT;
            case "css":
                return FilterResult.TYPE_STYLESHEET;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "webp":
            case "svg":
            case "ico":
            case "bmp":
            case "avif":
                return FilterResult.TYPE_IMAGE;
            case "woff":
            case "woff2":
            case "ttf":
            case "otf":
            case "eot":
                return FilterResult.TYPE_FONT;
            case "mp4":
            case "webm":
            case "mp3":
            case "m3u8":
            case "ogg":
            case "wav":
            case "flv":
                return FilterResult.TYPE_MEDIA;
            case "swf":
                return FilterResult.TYPE_OBJECT;
            case "htm":
            case "html":
                return FilterResult.TYPE_SUBDOCUMENT;
            default:
                return FilterResult.TYPE_OTHER;
        }
    }

    /**
     * Parses one line of a filter list: "domains##selector" and "domains#@#selector" give an
     * ElementRuleInfo, anything else a FilterResult ("@@" for exceptions, "$" before the
     * options). Comments, headers, blank lines and rules with options this filter does not know
     * give null.
     */
    public static TextItem parseRule(String line) {
        if (line == null) {
            return null;
        }
        String text = line.trim();
        if (text.isEmpty() || text.charAt(0) == '!' || text.charAt(0) == '[') {
            return null;
        }
        int hide = text.indexOf("##");
        int unhide = text.indexOf("#@#");
        if (unhide >= 0 && (hide < 0 || unhide < hide)) {
            return parseElementRule(text.substring(0, unhide), text.substring(unhide + 3), true);
        }
        if (hide >= 0) {
            return parseElementRule(text.substring(0, hide), text.substring(hide + 2), false);
        }
        if (text.contains("#?#") || text.contains("#$#") || text.contains("#@?#") || text.contains("#@$#")) {
            return null;
        }
        return parseRequestRule(text);
    }

    public static ElementRuleInfo parseElementRule(String domainText, String selector, boolean exception) {
        selector = selector.trim();
        if (selector.isEmpty()) {
            return null;
        }
        List<String> domains = new ArrayList<>();
        for (String domain : domainText.split(",")) {
            domain = domain.trim().toLowerCase(Locale.ROOT);
            if (domain.isEmpty()) {
                continue;
            }
            if (exception) {
                // An exception for a site the rule already leaves out adds nothing.
                if (domain.startsWith("~")) {
                    continue;
                }
                domain = "~" + domain;
            }
            domains.add(domain);
        }
        if (exception && domains.isEmpty()) {
            return null;
        }
        int flags = selector.contains(":has(") ? ElementRuleInfo.FLAG_HAS_SELECTOR : 0;
        return new ElementRuleInfo(selector, domains.isEmpty() ? null : domains.toArray(new String[0]), flags);
    }

    public static FilterResult parseRequestRule(String text) {
        int options = 0;
        if (text.startsWith("@@")) {
            options |= FilterResult.OPTION_EXCEPTION;
            text = text.substring(2);
        }
        String[] domains = null;
        int dollar = text.lastIndexOf('$');
        if (dollar >= 0 && text.substring(dollar + 1).matches("[\\w~,=|.*-]+")) {
            int include = 0;
            int exclude = 0;
            for (String option : text.substring(dollar + 1).toLowerCase(Locale.ROOT).split(",")) {
                boolean negated = option.startsWith("~");
                String name = negated ? option.substring(1) : option;
                if (name.startsWith("domain=")) {
                    domains = name.substring(7).split("\\|");
                    continue;
                }
                int type = typeOf(name);
                if (type != 0) {
                    if (negated) {
                        exclude |= type;
                    } else {
                        include |= type;
                    }
                } else if (name.equals("third-party") || name.equals("3p")) {
                    options |= negated ? FilterResult.OPTION_FIRST_PARTY : FilterResult.OPTION_THIRD_PARTY;
                } else if (name.equals("first-party") || name.equals("1p")) {
                    options |= negated ? FilterResult.OPTION_THIRD_PARTY : FilterResult.OPTION_FIRST_PARTY;
                } else if (name.equals("match-case")) {
                    options |= FilterResult.OPTION_MATCH_CASE;
                } else {
                    return null;
                }
            }
            options |= include != 0 ? include : exclude != 0 ? FilterResult.DEFAULT_TYPES & ~exclude : 0;
            text = text.substring(0, dollar);
        }
        if (text.startsWith("||")) {
            text = text.substring(1);
        } else if (text.startsWith("|")) {
            text = text.substring(1);
            options |= FilterResult.OPTION_START;
        }
        if (text.isEmpty() && domains == null) {
            return null;
        }
        return new FilterResult(text, domains, options);
    }

    public static int typeOf(String option) {
        switch (option) {
            case "script":
                return FilterResult.TYPE_SCRIPT;
            case "image":
                return FilterResult.TYPE_IMAGE;
            case "stylesheet":
            case "css":
                return FilterResult.TYPE_STYLESHEET;
            case "object":
                return FilterResult.TYPE_OBJECT;
            case "subdocument":
            case "frame":
                return FilterResult.TYPE_SUBDOCUMENT;
            case "document":
            case "doc":
                return FilterResult.TYPE_DOCUMENT;
            case "xmlhttprequest":
            case "xhr":
                return FilterResult.TYPE_XMLHTTPREQUEST;
            case "media":
                return FilterResult.TYPE_MEDIA;
            case "font":
                return FilterResult.TYPE_FONT;
            case "websocket":
                return FilterResult.TYPE_WEBSOCKET;
            case "ping":
                return FilterResult.TYPE_PING;
            case "popup":
                return FilterResult.TYPE_POPUP;
            case "other":
                return FilterResult.TYPE_OTHER;
            default:
                return 0;
        }
    }

    /**
     * The rules of a filter file, one a line; lines that parseRule rejects are skipped. A missing
     * file gives an empty list.
     */
    public static List<TextItem> loadRules(String path) {
        List<TextItem> rules = new ArrayList<>();
        if (path == null || !new File(path).isFile()) {
            return rules;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                TextItem rule = parseRule(line);
                if (rule != null) {
                    rules.add(rule);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return rules;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Fetches url into the file at path (through a temporary file, so a failed fetch keeps the
     * old rules). Returns whether the file now holds the server's answer.
     */
    public static boolean download(String url, String path) {
        if (url == null || path == null) {
            return false;
        }
        File file = new File(path);
        File temp = new File(path + ".tmp");
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return false;
        }
        try (Response response = getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            temp.delete();
            return false;
        }
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Reads what a downloaded list says of itself: its "! Title:" header names the subscription,
     * the file's time is its last update, and its rules are counted.
     */
    public static void prepareUpdate(Subscription subscription) {
        String path = subscription.getFileName();
        if (path == null || !new File(path).isFile()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("!") && !line.startsWith("[")) {
                    break;
                }
                if (line.regionMatches(true, 0, "! Title:", 0, 8)) {
                    subscription.setName(line.substring(8).trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        subscription.setLastUpdated(new File(path).lastModified());
        subscription.setRuleCount(loadRules(path).size());
    }
}
