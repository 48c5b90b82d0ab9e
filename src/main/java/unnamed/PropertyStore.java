/*
 * Contract for a keyed store: bulk map and list saves, full load, single puts, removal and
 * key-value lookup.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface PropertyStore {

    void saveAll(Map items);

    void removeKey(String key);

    boolean hasEntry(String key, String value);

    void saveList(List items);

    Map loadAll();

    void putValue(String key, SiteItem value);
}
