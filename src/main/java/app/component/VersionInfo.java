package app.component;

public abstract class VersionInfo {
    // Returns null when the version class is not available at runtime.
    public static String getVersion() {
        try {
            // Only a missing class is caught. Other errors from this lookup still propagate.
            return app.factory.RuntimeVersion.current.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
