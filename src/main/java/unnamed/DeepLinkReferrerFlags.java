/*
 * Supplies the deep-link referrer flag as a boolean, read from a ConfigFlag registered under the
 * measurement package namespace with a default of true; isAvailable always returns true.
 */
package unnamed;

public final class DeepLinkReferrerFlags implements DeepLinkReferrerFlagSource {
    public static final ConfigFlag referrerFixFlag = new FlagFactory(
            FlagNamespaces.forPackage("com.google.android.gms.measurement")
    ).configure().prepare().booleanFlag("measurement.client.deep_link_referrer_fix", true);

    public DeepLinkReferrerFlags() {
    }

    @Override
    public final boolean deepLinkReferrerFix() {
        return (Boolean) referrerFixFlag.getValue();
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }
}
