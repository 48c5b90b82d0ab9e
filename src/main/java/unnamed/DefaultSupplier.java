/*
 * Singleton provider whose get makes sure DefaultsHolder is initialised and then returns
 * SettingsAccessor.getSettingQ.
 */
package unnamed;

import java.util.List;

public final class DefaultSupplier implements ValueProvider {
    public static final DefaultSupplier INSTANCE = new DefaultSupplier();

    @Override // unnamed.ValueProvider
    public final Object get() {
        // reading the field makes sure the holder class is initialised first
        List list = DefaultsHolder.entries;
        return SettingsAccessor.getSettingQ();
    }
}
