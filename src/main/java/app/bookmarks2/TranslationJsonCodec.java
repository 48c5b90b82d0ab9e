package app.bookmarks2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Base64 form of a JSON object of strings (as TranslationStrings writes it) back into a
 * map, keeping the key order. Text that is no Base64 JSON object gives an empty map.
 */
public final class TranslationJsonCodec {

    public static final TranslationJsonCodec codec = new TranslationJsonCodec();

    private TranslationJsonCodec() {
    }

    public Map<String, String> decodeToMap(String base64) {
        Map<String, String> map = new LinkedHashMap<>();
        if (base64 == null || base64.isEmpty()) {
            return map;
        }
        try {
            String json = new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (IllegalArgumentException | JSONException e) {
            map.clear();
        }
        return map;
    }
}
