/*
 * Exposes a boolean measurement configuration flag that defaults to true and is read through
 * isLogEventEnabled.
 */
package unnamed;

public final class LogEventFlags implements BooleanFlagProvider {
    public static final ConfigFlag logEventFlag = new FlagFactory(FlagNamespaces.forNamespace("com.google.android.gms.measurement"))
            .createBuilder()
            .booleanFlag("measurement.collection.log_event_and_bundle_v2", true);

    @Override
    public final boolean isLogEventEnabled() {
        return (Boolean) logEventFlag.getValue();
    }
}
