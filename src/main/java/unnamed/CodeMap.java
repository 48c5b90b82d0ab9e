/*
 * Maps integer ids to short string codes. A fixed default set of negative ids is merged with
 * overrides that WebViewSettings stores as JSON, and saveCodes writes the result back the same way.
 * Lookups normalize the input code and scan the whole map, so when several ids share a code the
 * result depends on HashMap iteration order.
 */
package unnamed;

import app.storage.WebViewSettings;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CodeMap {
    /**
     * Returns a fresh mutable HashMap on every call, so loadCodes can merge overrides into it
     * without touching a shared copy.
     */
    public static Map<Integer, String> defaultCodes() {
        Map<Integer, String> m = new HashMap<>();
        m.put(-1, "gg");
        m.put(-3, "bn");
        m.put(-2, "bd");
        m.put(-10, "dd");
        m.put(-12, "mt");
        m.put(-5, "qh");
        m.put(-4, "sm");
        m.put(-6, "sg");
        m.put(-11, "tt");
        m.put(-9, "sp");
        m.put(-8, "yh");
        m.put(-7, "yd");
        return m;
    }

    /**
     * Returns 0 when nothing matches, so 0 cannot serve as a real id. Only the leading
     * StringUtils.countValidChars characters are kept, then trimmed and lower-cased before
     * comparing. Entries with an empty code are never matched.
     */
    public static int findIdByCode(Map<Integer, String> codes, String code) {
        if(code == null) {
            code = "";
        }

        int length = StringUtils.countValidChars(code);
        if(length <= 0) {
            return 0;
        }

        code = normalizeCode(code.substring(0, length));
        for(Object item: codes.entrySet()) {
            Map.Entry entry = (Map.Entry)item;
            if(!((String)entry.getValue()).isEmpty()) {
                if(((String)entry.getValue()).equals(code)) {
                    return ((Integer)entry.getKey()).intValue();
                }
            }
        }

        return 0;
    }

    /**
     * The entry for the id itself is skipped, so re-saving an unchanged code is not a clash. An
     * empty code never clashes.
     */
    public static boolean isCodeTaken(Map<Integer, String> codes, int id, String code) {
        if(code.isEmpty()) {
            return false;
        }

        for(Object item : codes.entrySet()) {
            Map.Entry entry = (Map.Entry)item;
            if(((Integer)entry.getKey()).intValue() != id) {
                if(code.equals(((String)entry.getValue()))) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isValidTag(String tag) {
        if(tag.isEmpty()) {
            return true;
        }

        // Length is counted in code points, so 16 characters outside the BMP (32 chars) pass and
        // 17 fail.
        if(tag.codePointCount(0, tag.length()) > 16) {
            return false;
        }

        int i;
        for(i = 0; i < tag.length(); ++i) {
            if(Character.isWhitespace(tag.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static String normalizeCode(String code) {
        if(code == null) {
            return "";
        }

        return code.trim().toLowerCase(Locale.ROOT);
    }

    public static Map<Integer, String> loadCodes(WebViewSettings settings) {
        Map<Integer, String> codes = CodeMap.defaultCodes();
        String json = settings.getRegionCodes();
        if(json != null && !json.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    // Stored keys overwrite defaults with the same id. A non-numeric key or
                    // malformed JSON stops the merge, and entries put before the failure stay.
                    codes.put(Integer.parseInt(key), obj.optString(key, ""));
                }
            }
            catch(Exception ignored) {
            }
        }

        return codes;
    }

    public static void saveCodes(WebViewSettings settings, Map<Integer, String> codes) {
        JSONObject obj = new JSONObject();
        try {
            for(Map.Entry entry : codes.entrySet()) {
                obj.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        catch(JSONException ignored) {
        }

        settings.setRegionCodes(obj.toString());
    }
}
