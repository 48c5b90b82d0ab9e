/*
 * Fluent wrapper around one Bundle: each put writes into it and returns the builder so calls
 * chain, and getBundle returns that same instance.
 */
package unnamed;

import android.os.Bundle;

public class BundleBuilder {
    public final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }
}
