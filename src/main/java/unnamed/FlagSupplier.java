package unnamed;

import java.util.List;

public final class FlagSupplier implements ValueProvider {
    public static final FlagSupplier INSTANCE = new FlagSupplier();

    @Override
    public final Object get() {
        // reading the registry makes sure it is initialized first
        List entries = FlagRegistry.ALL;
        return SettingsAccessor.getFlag();
    }
}
