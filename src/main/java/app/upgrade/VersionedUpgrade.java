/*
 * Base for upgrade steps whose version is fixed at construction and returned by getVersion.
 */
package app.upgrade;

public abstract class VersionedUpgrade implements UpgradeStep {
    public final int version;

    public VersionedUpgrade(int version) {
        this.version = version;
    }

    @Override public int getVersion() { return version; }
}
