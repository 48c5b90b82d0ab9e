/*
 * Builds SQLite query pieces for searching stored URLs and titles, and adjusts cursor windows.
 * buildLikeClause runs the search term through escapeLikeArgument and packs the LIKE patterns and
 * their arguments into a BookmarkSnapshot. buildPlaceholders makes a parenthesized '?' list, and
 * buildHostVariants expands one URL into alternate spellings. setTestWindow acts only on API 28
 * and later, setCursorWindowSize only before it, and nothing is kept between calls.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import logging.Logger;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class SqlQueryUtils {

    public static void setTestWindow(Cursor cursor, int byteCount){
        // Releases before API 28 and cursors that are not windowed are left untouched; otherwise
        // the cursor gets a new window of byteCount bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        && (cursor instanceof AbstractWindowedCursor)){
            AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor) cursor;
            CursorWindow cursorWindow = new CursorWindow("test", byteCount);
            windowedCursor.setWindow(cursorWindow);
        }
    }

    public static void setCursorWindowSize(int size){
        // Returns at once on API 28 and later, so the static field is changed only on older
        // releases; a reflection failure is logged and swallowed, and the old size stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return;
        try {
            Field cursorSizeField = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            cursorSizeField.setAccessible(true);
            cursorSizeField.set(null, size);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Walks by code point so surrogate pairs are copied whole. The builder is created only at the
     * first '_' or '%' and copies the text before it, so null means either empty input or nothing
     * to escape: "a_b" gives "a\_b", and "abc" gives null.
     */
    public static String escapeLikeArgument(final String raw) {
        if (raw == null || raw.isEmpty()) return null;
        final int count = raw.length();
        StringBuilder sb = null;
        for (int i = 0, cp, charCount; count > i ; i += charCount) {
            cp = raw.codePointAt(i);
            charCount = Character.charCount(cp);
            if (cp == '_' || cp == '%') {
                if (sb == null) {
                    sb = new StringBuilder();
                    sb.append(raw.substring(0, i));
                }
                sb.append('\\');
                sb.appendCodePoint(cp);
            } else if (sb != null) {
                sb.appendCodePoint(cp);
            }
        }
        if (sb == null) return null;
        return sb.toString();
    }

    public static Pair2<String, String[]> buildLikeClause(String search,
                                               String titleName,
                                               String urlName) {
        if (search == null || search.isEmpty()) return null;
        final String escaped = escapeLikeArgument(search);
        // The ESCAPE clause is added only when a backslash was actually inserted.
        final String append = escaped == null ? "" : " escape '\\'";
        search = escaped == null ? search : escaped;
        final String query;
        final String[] args;
        if (UrlHelper.INSTANCE.isHttpScheme(search)) {
            query = urlName + " like ?" + append;
            args = new String[] { search + '%' };
        }
        else {
            // "%_" needs at least one character before the term, so wrap finds it inside a url or
            // title, and front covers a title that starts with it; "foo" binds "%_foo%", "%_foo%",
            // "foo%" in that order.
            final String wrap = "%_" + search + "%";
            final String front = search + '%';
            query = urlName + " like ?" + append
                    + " or "
                    + titleName + " like ?" + append
                    + " or "
                    + titleName + " like ?" + append;
            args = new String[] { wrap, wrap, front };
        }
        return Pair2.create(query, args);
    }

    /**
     * A count of 3 gives "(?, ?, ?)"; a count of zero or less is reported and yields null.
     */
    public static String buildPlaceholders(int count) {
        if (count > 0) {
            StringBuilder sb = new StringBuilder("(?");
            for (int i = 1; i < count; i++) sb.append(", ?");
            return sb.append(")").toString();
        }
        Logger.error(new IllegalArgumentException("count can smaller than 0"));
        return null;
    }

    // Returns the seed plus variants without the trailing slash, with a decoded IDN host and with a decoded path.
    public static String[] buildHostVariants(String seed) {
        if (seed == null || seed.isEmpty()) {
            Logger.error(new NullPointerException("seed can not be null"));
            return null;
        }
        List<String> variants = new ArrayList<>();
        variants.add(seed);
        String trailedSlash = null;
        // Without "://" after index 0 the slash index is -1; otherwise it is the first '/' after
        // the host, or -1 when the URL has no path.
        final int schemeSplitterIndex = seed.indexOf("://"),
                possibleFirstSlashQueryAppend = schemeSplitterIndex > 0 ?
                        seed.indexOf('/', schemeSplitterIndex + 3) : -1;
        if (schemeSplitterIndex > 0 && seed.charAt(seed.length() - 1) == '/' && possibleFirstSlashQueryAppend == seed.length() - 1) {
            trailedSlash = seed.substring(0, seed.length() - 1);
            variants.add(trailedSlash);
        }
        String removedIDN = null;
        if (schemeSplitterIndex > 0) {
            int hostStart = schemeSplitterIndex + 3, hostEnd = possibleFirstSlashQueryAppend >= 0 ? possibleFirstSlashQueryAppend : seed.length();
            if (seed.indexOf("xn--", hostStart) > 0) {
                String hostPart = seed.substring(hostStart, hostEnd);
                String hostPartDe = TextCodec.toUnicodeDomain(hostPart);
                removedIDN = new StringBuilder().append(seed, 0, hostStart).append(hostPartDe).append(seed.substring(hostEnd)).toString();
                variants.add(removedIDN);
                if (trailedSlash != null)
                    variants.add(removedIDN.substring(0, removedIDN.length() - 1));
            }
        }
        // Skipped when the trailing-slash case applied, since that path is only "/"; a path
        // containing '%' is decoded and joined to the unchanged scheme and host.
        if (possibleFirstSlashQueryAppend > 0 && trailedSlash == null) {
            String pathPart = seed.substring(possibleFirstSlashQueryAppend);
            if (pathPart.indexOf('%') >= 0) {
                String decodedPathPart = TextCodec.urlDecode(pathPart);
                variants.add(new StringBuilder().append(seed, 0, possibleFirstSlashQueryAppend).append(decodedPathPart).toString());
                if (removedIDN != null) {
                    // Decoding changed the host's length, so the first slash is found again in
                    // removedIDN before the decoded path is attached.
                    final int decodedSchemeSplitterIndex = removedIDN.indexOf('/', schemeSplitterIndex + 3);
                    variants.add(new StringBuilder().append(removedIDN, 0, decodedSchemeSplitterIndex).append(decodedPathPart).toString());
                }
            }
        }
        String[] result = new String[variants.size()];
        for (int i = 0, count = variants.size(); i < count; ++i) result[i] = variants.get(i);
        return result;
    }
}
