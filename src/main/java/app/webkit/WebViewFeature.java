/*
 * Describes WebView features that register themselves in a static set when built and report
 * support in two ways. Each subclass decides platform support, from a fixed answer or the SDK
 * level. WebView support comes from looking up supportName among the feature names the installed
 * WebView factory reports. isSupported is true when either check passes.
 */
package app.webkit;

import android.os.Build;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class WebViewFeature implements FeatureSpec {
    /**
     * Filled by the constructor of every instance. getFeatures returns a read-only view of this
     * set, so instances built later still appear in it.
     */
    public static final Set ALL_FEATURES = new HashSet();
    public final String name;
    public final String supportName;

    /**
     * Each subclass below fixes this answer, either as a constant or from Build.VERSION.SDK_INT.
     */
    public abstract boolean isSupportedByPlatform();

    public WebViewFeature(String name, String supportName) {
        this.name = name;
        this.supportName = supportName;
        ALL_FEATURES.add(this);
    }

    public static abstract class Api33Feature extends WebViewFeature {
        public Api33Feature(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            // Example: on API 32 this is false, so isSupported depends on the WebView alone.
            return Build.VERSION.SDK_INT >= 33;
        }
    }

    public static class SupportedFeatureStub extends WebViewFeature {
        public SupportedFeatureStub(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            return true;
        }
    }

    public static class UnsupportedFeature extends WebViewFeature {
        public UnsupportedFeature(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            // Always false, so only the installed WebView can make such a feature supported.
            return false;
        }
    }

    public static class AlwaysSupportedFeature extends WebViewFeature {
        public AlwaysSupportedFeature(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            return true;
        }
    }

    public static class Api26Feature extends WebViewFeature {
        public Api26Feature(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            return Build.VERSION.SDK_INT >= 26;
        }
    }

    public static class Api27Feature extends WebViewFeature {
        public Api27Feature(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            return Build.VERSION.SDK_INT >= 27;
        }
    }

    public static class Api28Feature extends WebViewFeature {
        public Api28Feature(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            return Build.VERSION.SDK_INT >= 28;
        }
    }

    public static class Api29Feature extends WebViewFeature {
        public Api29Feature(String name, String supportName) {
            super(name, supportName);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            return Build.VERSION.SDK_INT >= 29;
        }
    }

    public static class ImplementationOnlyFeature extends WebViewFeature {
        public ImplementationOnlyFeature(String name) {
            // Every such feature shares the same name, and the argument becomes the support name
            // used in the WebView lookup.
            super("IMPLEMENTATION_ONLY_FEATURE", name);
        }

        @Override
        public final boolean isSupportedByPlatform() {
            return false;
        }
    }

    public static Set getFeatures() {
        return Collections.unmodifiableSet(ALL_FEATURES);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isSupported() {
        return this.isSupportedByPlatform() || this.isSupportedByWebView();
    }

    public boolean isSupportedByWebView() {
        // Matches supportName, not name, against the names the WebView reported.
        return org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.containsFeature(FeatureSet.features, supportName);
    }

    // Features reported by the installed WebView, loaded on first use
    public abstract static class FeatureSet {
        /**
         * Filled once from the factory's feature names. An exception from the factory during this
         * initialization surfaces as ExceptionInInitializerError and leaves FeatureSet unusable.
         */
        public static final Set features = new HashSet(Arrays.asList(
                WebViewFactoryHolder.getFactory().getFeatureNames()));
    }
}
