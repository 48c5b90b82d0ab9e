/*
 * Singleton ValueProvider whose get returns FlagStore.currentValue() afresh on every call.
 */
package unnamed;

import java.util.List;

public final class DefaultProvider implements ValueProvider {
    public static final DefaultProvider INSTANCE = new DefaultProvider();

    @Override
    public final Object get() {
        List defaults = DefaultsHolder.DEFAULTS;
        return FlagStore.currentValue();
    }
}
