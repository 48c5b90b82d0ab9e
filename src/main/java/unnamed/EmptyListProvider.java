/*
 * Shared provider whose get reads DefaultLists.values and returns the result of
 * SettingsAccessor.create.
 */
package unnamed;

import java.util.List;

public final class EmptyListProvider implements ValueProvider {
    public static final EmptyListProvider INSTANCE = new EmptyListProvider();

    @Override
    public final Object get() {
        List defaults = DefaultLists.values;
        return SettingsAccessor.create();
    }
}
