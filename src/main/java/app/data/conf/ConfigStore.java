package app.data.conf;

import java.util.Map;

import app.galvobex.GalvoBex;

/**
 * Stores GalvoBex objects keyed by domain string.
 */
public interface ConfigStore {
    Map<String, GalvoBex> getAll();

    void put(String domain, GalvoBex galvoBex);

    void putAll(Map<String, GalvoBex> map);

    void remove(String str);

    /**
     * Returns whether an entry was actually moved to the new domain.
     */
    boolean rename(String oldDomain, String newDomain);
}
