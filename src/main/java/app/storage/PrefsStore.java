/*
 * KeyValueStore backed by a private SharedPreferences file named by the caller and opened through
 * the application context. Each method ignores, or answers with the default, a null or empty key,
 * and otherwise passes straight to SharedPreferences.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store based on SharedPreferences
 */
public class PrefsStore implements KeyValueStore {

    public final SharedPreferences prefs;

    public PrefsStore(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean putStringNow(String key, String value) {
        // commit writes synchronously and returns whether it succeeded, so this is the only put
        // whose result tells the caller that the value reached storage.
        return (key != null && !key.isEmpty()) && prefs.edit().putString(key, value).commit();
    }

    @Override
    public boolean contains(String key) {
        return (key != null && !key.isEmpty()) && prefs.contains(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        // If the key holds another type, SharedPreferences throws ClassCastException rather than
        // returning defVal.
        return prefs.getBoolean(key, defVal);
    }

    @Override
    public int getInt(String key, int defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        return prefs.getInt(key, defVal);
    }

    @Override
    public long getLong(String key, long defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        return prefs.getLong(key, defVal);
    }

    @Override
    public String getString(String key, String defVal) {
        if (key == null || key.isEmpty()) {
            return defVal;
        }
        return prefs.getString(key, defVal);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (key != null && !key.isEmpty()) {
            // apply updates memory at once and writes to disk in the background, reporting nothing
            // about a failure.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    @Override
    public void putInt(String key, int value) {
        if (key != null && !key.isEmpty()) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    @Override
    public void putLong(String key, long value) {
        if (key != null && !key.isEmpty()) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    @Override
    public void putString(String key, String value) {
        if (key != null && !key.isEmpty()) {
            prefs.edit().putString(key, value).apply();
        }
    }

    @Override
    public java.util.Map<String, ?> getAll() {
        // Returns the SharedPreferences map as given, with no key filtering.
        return prefs.getAll();
    }
}
