/*
 * Creates four boolean feature flags under one measurement namespace, each defaulting to true, and
 * exposes one of them through the UrlGate interface. isAllowed reports the current
 * clear-on-uninstall value, while isEnabled is fixed at true; the other three flags are only
 * public fields.
 */
package unnamed;

public final class MeasurementFlags implements UrlGate {
    public static final PhenotypeFlag clearParamsOnUninstall;
    public static final PhenotypeFlag clientGlobalParams;
    public static final PhenotypeFlag payloadGlobalParams;
    public static final PhenotypeFlag serviceGlobalParams;

    static {
        // The flags are built once in the static initializer, so their names and defaults are
        // fixed when the class loads.
        FlagFactory flagFactory = new FlagFactory(FlagNamespaces.forPrefix("com.google.android.gms.measurement")).withDefaults().build();
        clientGlobalParams = flagFactory.booleanFlag("measurement.client.global_params", true);
        payloadGlobalParams = flagFactory.booleanFlag("measurement.service.global_params_in_payload", true);
        clearParamsOnUninstall = flagFactory.booleanFlag("measurement.service.clear_global_params_on_uninstall", true);
        serviceGlobalParams = flagFactory.booleanFlag("measurement.service.global_params", true);
    }

    @Override
    public final boolean isAllowed() {
        return ((Boolean) clearParamsOnUninstall.getValue()).booleanValue();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
