package unnamed;

import java.util.List;

public final class ZeroIntSupplier implements ValueProvider {
    public static final ZeroIntSupplier INSTANCE = new ZeroIntSupplier();

    @Override
    public final Object get() {
        // reading the registry makes sure it is initialized first
        List entries = FlagRegistry.ALL;
        return (int) SettingsAccessor.getSettingLimit();
    }
}
