/*
 * Provides a Map assembled through Builder. Each put adds a key with its Provider value through
 * addEntry, and build hands the accumulated map to the private constructor. get returns that map
 * through getMap.
 */
package unnamed;

import java.util.Map;
import javax.inject.Provider;

public final class ImmutableMapHolder extends AbstractMapProvider {

    private ImmutableMapHolder(Map map) {
        super(map);
    }

    public static Builder builder(int capacity) {
        return new Builder(capacity);
    }

    @Override
    public Map get() {
        return getMap();
    }

    public static final class Builder extends AbstractMapProvider.Builder {

        private Builder(int size) {
            super(size);
        }

        public ImmutableMapHolder build() {
            return new ImmutableMapHolder(this.map);
        }

        public Builder put(Object key, Provider value) {
            super.addEntry(key, value);
            return this;
        }
    }
}
