/*
 * Keeps per-Property values in a small HashMap; putting null removes the key, so get returns null
 * for unset and cleared keys alike.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ScopedValueStore implements ScopedStore {
    public final Map values = new HashMap(3);

    @Override
    public Object get(Property key) {
        return values.get(key);
    }

    @Override
    public void put(Property key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
