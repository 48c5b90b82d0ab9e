/*
 * Lazily created singleton that caches the content strings of settings rows by integer id, read
 * from the SettingsDao obtained through AppAccessor when the instance is built. getString fills
 * the cache on first use and caches misses as well, while clear and removeKey drop entries so the
 * next read queries the source again.
 */
package app.store;

import app.di.AppAccessor;
import app.settings3.SettingsData;
import app.settings3.SettingsDao;

import java.util.HashMap;

public class StringCache implements StringCacheApi {
    public static StringCache instance;
    public final HashMap cache = new HashMap();
    public final SettingsDao dataSource = AppAccessor.getRepository().getDataSource();

    public static StringCacheApi getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building an instance.
            synchronized (StringCache.class) {
                if (instance == null) {
                    instance = new StringCache();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean clear() {
        this.cache.clear();
        return true;
    }

    @Override
    public boolean removeKey(int id) {
        this.cache.remove(Integer.valueOf(id));
        return true;
    }

    @Override
    public String getString(int id) {
        String ret = (String) this.cache.get(Integer.valueOf(id));
        if (ret == null) {
            SettingsData data = this.dataSource.getById(id);
            if (data == null || data.getType() != 1) {
                // Remember the miss so the source is not queried again
                this.cache.put(Integer.valueOf(id), "");
            } else {
                ret = data.getContent();
                this.cache.put(Integer.valueOf(id), ret);
            }
        }
        // Example: for an id with no row, the first call caches "" and returns null, and every
        // later call returns null without a new query.
        return (ret == null || ret.isEmpty()) ? null : ret;
    }
}
