/*
 * Fills one Bundle through chained putFlag, putInt and putString calls. getBundle returns that
 * same instance each time, so puts made after it still change the returned Bundle.
 */
package app.ui6;

import android.os.Bundle;

public class BundleBuilder {
    public final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public BundleBuilder putFlag(String key, boolean value) {
        this.bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        this.bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        this.bundle.putString(key, value);
        return this;
    }
}
