/*
 * Converts single records to and from JSON maps and filters keyed entries. readEntry passes only
 * entries whose key is in allowedKeys and whose value is non-null. parseHistory and parseBookmark
 * read what writeHistory and writeBookmark produce and reject any record with a missing or wrongly
 * typed field. Small bit-mask and file-name helpers sit alongside.
 */
package unnamed;

import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class RecordCodec {
    public static final RecordCodec INSTANCE;

    public static final Set allowedKeys;

    static {
        RecordCodec codec = new RecordCodec();
        INSTANCE = codec;
        allowedKeys = kotlin.collections.SetsKt.setOf(new String[]{"meta", "settings", "settingsData", "galvoBex", "filters", "script"});
    }

    /**
     * A null key, an unlisted key or a null value all give null instead of an exception, so
     * callers can simply skip the entry.
     */
    public final KeyedValue readEntry(EntryReader entry) {
        String key = entry.getKey();
        if (key == null) {
            return null;
        }
        if (!allowedKeys.contains(key)) {
            return null;
        }
        Object value = entry.getValue(key);
        return value == null ? null : new KeyedValue(key, value);
    }

    public final TitledEntry parseHistory(String json) {
        Map<String, Object> map = JsonMapCodec.decode(json);
        if (map == null) {
            return null;
        }
        Object rawUrl = map.get("url");
        String url = rawUrl instanceof String ? (String) rawUrl : null;
        if (url == null) {
            return null;
        }
        Object rawTitle = map.get("title");
        String title = rawTitle instanceof String ? (String) rawTitle : null;
        if (title == null) {
            return null;
        }
        // The url and title must be strings and the url must be non-empty. A missing updated_at
        // becomes 0, but one that is present and not an integer rejects the whole record. The raw
        // value goes through String.valueOf, so the string "1700" parses as 1700.
        Object rawTime = map.get("updated_at");
        long updatedAt;
        if (url.length() == 0) {
            return null;
        }
        if (rawTime == null) {
            updatedAt = 0L;
        } else {
            Long parsed = kotlin.text.StringsKt.toLongOrNull(String.valueOf(rawTime));
            if (parsed == null) {
                return null;
            }
            updatedAt = parsed.longValue();
        }
        return new TitledEntry(url, title, updatedAt);
    }

    public final BookmarkEntry parseBookmark(String json) {
        Map<String, Object> map = JsonMapCodec.decode(json);
        if (map == null) {
            return null;
        }
        Object rawUrl = map.get("url");
        String url = rawUrl instanceof String ? (String) rawUrl : null;
        if (url == null) {
            return null;
        }
        Object rawTitle = map.get("title");
        String title = rawTitle instanceof String ? (String) rawTitle : null;
        if (title == null) {
            return null;
        }
        // A missing order turns into the text "null" and fails to parse, so unlike updated_at,
        // order is required.
        Integer order = kotlin.text.StringsKt.toIntOrNull(String.valueOf(map.get("order")));
        if (order == null) {
            return null;
        }
        if (url.length() == 0) {
            return null;
        }
        return new BookmarkEntry(url, title, order.intValue());
    }

    public final String writeHistory(String url, String title, long updatedAt) {
        // Uses the same keys that parseHistory reads, so a record with a non-empty url parses back
        // to the same url, title and time.
        return JsonMapCodec.encode(kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("title", title), kotlin.TuplesKt.to("url", url), kotlin.TuplesKt.to("updated_at", Long.valueOf(updatedAt))));
    }

    public final String writeBookmark(String url, String title, int order) {
        return JsonMapCodec.encode(kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("title", title), kotlin.TuplesKt.to("url", url), kotlin.TuplesKt.to("order", Integer.valueOf(order))));
    }

    /**
     * Clears every input bit outside 0x1f8cf first. With soft set, a fixed group of bits is ORed
     * in and nothing else in the input matters. Otherwise 0x18000 is added, the 0x1800 bits are
     * set in full when any of them was set, and the 0x6000 bits likewise.
     */
    public final int adjustFlags(int flags, boolean soft) {
        int kept = flags & 0x1f8cf;
        int value = kept | 0x18000;
        if (soft) {
            return kept | 0x1f801;
        }
        if ((flags & 0x1800) != 0) {
            value = kept | 0x19800;
        }
        if ((flags & 0x6000) != 0) {
            return value | 0x6000;
        }
        return value;
    }

    /**
     * Takes the bits inside mask from bits and the rest from value: value 0b1100, bits 0b0011 and
     * mask 0b0101 give 0b1000 | 0b0001 = 0b1001.
     */
    public final int maskBits(int value, int bits, int mask) {
        return (value & (~mask)) | (bits & mask);
    }

    /**
     * Rejects an empty name, "." and "..", and any name that contains a slash, a backslash or a
     * character below space; name must be non-null.
     */
    public final boolean isSafeFileName(String name) {
        if (name.length() == 0) {
            return false;
        }
        if (Intrinsics.areEqual(name, ".") || Intrinsics.areEqual(name, "..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == '/' || ch == '\\' || ch < ' ') {
                return false;
            }
        }
        return true;
    }
}
