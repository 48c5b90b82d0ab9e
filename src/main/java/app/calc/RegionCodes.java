/*
 * Keeps a map from integer ids, negative in the defaults, to short lowercase codes. loadCodes
 * starts from built-in defaults and overlays a JSON object stored in WebViewSettings, and
 * saveCodes writes the whole map back. findCode resolves a script name to an id through its first
 * word, isCodeTaken checks for duplicate codes, and isValidName limits a code's shape. The raw
 * maps hold Integer keys and String values.
 */
package app.calc;

import com.valmeno.support.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.storage.WebViewSettings;

public abstract class RegionCodes {

    public static Map defaultCodes() {
        var codes = new HashMap<Integer, String>();
        codes.put(-1, "gg");
        codes.put(-3, "bn");
        codes.put(-2, "bd");
        codes.put(-10, "dd");
        codes.put(-12, "mt");
        codes.put(-5, "qh");
        codes.put(-4, "sm");
        codes.put(-6, "sg");
        codes.put(-11, "tt");
        codes.put(-9, "sp");
        codes.put(-8, "yh");
        codes.put(-7, "yd");
        return codes;
    }

    public static int findCode(Map codes,
                               String scriptName) {
        // The text before the first whitespace is trimmed and lowercased, so "GG query" matches
        // "gg" and returns -1. A result of 0 means no match.
        var name = scriptName == null ? "" : scriptName;
        int end = StringUtils.indexOfWhitespace(name);
        if (end <= 0) return 0;

        var scriptCode = normalize(name.substring(0, end));
        for (var entry : ((Map<Integer, String>) codes).entrySet()) {
            if (!entry.getValue().isEmpty() && entry.getValue().equals(scriptCode)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    public static boolean isCodeTaken(Map codes,
                                      int excludedType,
                                      String code) {
        // An empty code never clashes, and the entry under excludedType is skipped so a type can
        // keep its own code.
        if (code.isEmpty()) return false;

        for (var entry : ((Map<Integer, String>) codes).entrySet()) {
            if (entry.getKey() != excludedType && code.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidName(String name) {
        if (name.isEmpty()) return true;
        // Length is counted in code points, so a supplementary character counts once toward the 16
        // limit.
        if (name.codePointCount(0, name.length()) > 16) return false;

        for (int i = 0; i < name.length(); i++) {
            if (Character.isWhitespace(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String normalize(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    public static Map loadCodes(WebViewSettings settings) {
        var codes = defaultCodes();
        var js = settings.getRegionCodes();
        if (js == null || js.isEmpty()) return codes;

        try {
            var jsonCode = new JSONObject(js);
            var iterator = jsonCode.keys();
            while (iterator.hasNext()) {
                var key = iterator.next();
                // Stored entries replace defaults that have the same key. A bad key or malformed
                // JSON stops the merge, keeping whatever was put before it.
                codes.put(Integer.parseInt(key), jsonCode.optString(key, ""));
            }
        } catch (Exception ignored) {
        }
        return codes;
    }

    public static void saveCodes(WebViewSettings settings, Map codes) {
        var jsonCode = new JSONObject();
        try {
            for (var entry : ((Map<Integer, String>) codes).entrySet()) {
                // Keys become decimal strings so loadCodes can parse them back, and defaults are
                // saved too.
                jsonCode.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException ignored) {
        }
        settings.setRegionCodes(jsonCode.toString());
    }
}
