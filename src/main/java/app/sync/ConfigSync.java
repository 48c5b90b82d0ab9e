/*
 * Serves as the Syncable under key "conf" for the whole ItemStore. export writes each entry's
 * GalvoBex as JSON under its key in one object, then Base64-encodes the UTF-8 text. importData
 * reverses this and passes the map to store.load. Any exception is logged, after which export
 * returns null and importData returns false.
 */
package app.sync;

import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import logging.Logger;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexUtils;
import app.store2.ItemStore;
import app.util.StringUtils;
import app.web.BrowserConstants;

public class ConfigSync implements Syncable {

    public final ItemStore store;

    public ConfigSync(ItemStore store) {
        this.store = store;
    }

    @Override
    public String getKey() {
        return "conf";
    }

    @Override
    public String export() {
        try {
            Map<String, GalvoBex> data = store.getAll();

            JSONObject jsonDoc = new JSONObject();
            for (Map.Entry<String, GalvoBex> item: data.entrySet()) {
                // Entries with a null or empty key are left out of the export.
                if (item.getKey() == null || item.getKey().isEmpty()) continue;
                Object json = GalvoBexUtils.toJson(item.getValue());
                jsonDoc.put(item.getKey(), json);
            }

            String jsonStr = jsonDoc.toString().trim();
            // Base64.DEFAULT inserts line breaks, which Base64.decode accepts on import.
            byte[] bytes = Base64.encode(jsonStr.getBytes(BrowserConstants.utf8Charset), Base64.DEFAULT);
            return new String(bytes, BrowserConstants.utf8Charset);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public boolean importData(String data) {
        if (StringUtils.isBlank(data)) return false;
        try {
            String decodedStr = new String(Base64.decode(data, Base64.DEFAULT), BrowserConstants.utf8Name);
            JSONObject jsonDoc = new JSONObject(decodedStr);
            Iterator<String> keys = jsonDoc.keys();
            Map<String, GalvoBex> galvoBexMap = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // optJSONObject returns null when a key's value is not a JSON object, so fromJson
                // then receives null.
                JSONObject jsonItem = jsonDoc.optJSONObject(key);
                GalvoBex galvoBex = GalvoBexUtils.fromJson(jsonItem);
                galvoBexMap.put(key, galvoBex);
            }

            // The import succeeds or fails as store.load reports. The map holds one entry per key
            // in the JSON.
            return this.store.load(galvoBexMap);
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
}
