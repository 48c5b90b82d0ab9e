/*
 * Holds Bundles in memory by string key, behind one lazily created instance. CacheEntryBuilder
 * collects values, and save stores them under its key. get enforces two optional rules: an entry
 * whose "expired_time" has passed is removed and reported absent, and an entry with boolean
 * "throwaway" true is removed after being returned once.
 */
package app.ui6;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class BundleCache {
    public static BundleCache instance;
    public final Map entries = new HashMap();

    public static class CacheEntryBuilder {
        public String key;
        public final Bundle data;

        public void save() {
            // Saving an empty bundle clears any previous entry for the key; setExpiry alone
            // already makes the bundle non-empty.
            if (this.data.isEmpty()) {
                getInstance().remove(this.key);
            } else {
                getInstance().put(this.key, this.data);
            }
        }

        public CacheEntryBuilder addInt(String key, int value) {
            this.data.putInt(key, value);
            return this;
        }

        public CacheEntryBuilder addLong(String key, long value) {
            this.data.putLong(key, value);
            return this;
        }

        public CacheEntryBuilder addString(String key, String value) {
            this.data.putString(key, value);
            return this;
        }

        public CacheEntryBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        // Expiry is given in seconds from now.
        public CacheEntryBuilder setExpiry(int expiredTime) {
            // Stores uptime in seconds plus the delay: at 5000 s of uptime, setExpiry(60) stores
            // 5060.
            addLong("expired_time", (SystemClock.elapsedRealtime() / 1000) + expiredTime);
            return this;
        }

        public CacheEntryBuilder() {
            this.data = new Bundle();
        }
    }

    public static CacheEntryBuilder builder() {
        return new CacheEntryBuilder();
    }

    public static BundleCache getInstance() {
        if (instance == null) {
            instance = new BundleCache();
        }
        return instance;
    }

    public void put(String key, Bundle data) {
        this.entries.put(key, data);
    }

    public void remove(String key) {
        this.entries.remove(key);
    }

    public Bundle get(String key) {
        Bundle data = (Bundle) this.entries.get(key);
        if (data == null) {
            return null;
        }
        boolean throwaway = data.getBoolean("throwaway", false);
        if (data.containsKey("expired_time")) {
            long expirationTime = data.getLong("expired_time");
            // The strict comparison keeps an entry stored as 5060 through 5060 s and drops it at
            // 5061 s.
            if (expirationTime < SystemClock.elapsedRealtime() / 1000) {
                remove(key);
                return null;
            }
        }
        if (throwaway) {
            remove(key);
        }
        return data;
    }
}
