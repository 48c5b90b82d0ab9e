/*
 * Wraps one long value in SharedPreferences under a key that is checked to be non-empty. get reads
 * it once and caches it; set writes it with apply and updates the cache.
 */
package unnamed;

import android.content.SharedPreferences;

public final class LongPreference
{
    public boolean loaded;
    public long value;
    public final PreferenceStore preferences;
    public final String key;
    public final long defaultValue;
    
    public LongPreference(final PreferenceStore preferences, final String key, final long defaultValue) {
        this.preferences = preferences;
        Preconditions2.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }
    
    public final long get() {
        if (!this.loaded) {
            // After the first read, changes written to the same key by other code are not picked
            // up.
            this.loaded = true;
            this.value = this.preferences.getSharedPreferences().getLong(this.key, this.defaultValue);
        }
        return this.value;
    }
    
    public final void set(final long value) {
        final SharedPreferences.Editor edit = this.preferences.getSharedPreferences().edit();
        edit.putLong(this.key, value);
        // apply writes in the background; a get before any earlier get still sees the new value
        // because apply updates the in-memory preferences at once.
        edit.apply();
        this.value = value;
    }
}
