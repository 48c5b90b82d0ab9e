package unnamed;

/**
 * Exposes one boolean measurement flag, defaulting to true, through the DeeplinkFlag interface.
 */
public final class DeeplinkFlagProvider implements DeeplinkFlag {

    public static final ConfigFlag deeplinkFromBowFlag = new FlagFactory(FlagNamespaces.forPackage("com.google.android.gms.measurement")).builder().booleanFlag("measurement.sdk.collection.retrieve_deeplink_from_bow_2", true);

    @Override
    public final boolean isEnabled() {
        return (Boolean) deeplinkFromBowFlag.getValue();
    }

}
