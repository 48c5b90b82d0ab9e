/*
 * Describes a named permission string whose availability depends on the SDK level or on a feature
 * set. Each constructor adds the new instance to the shared REGISTRY. isAvailable is true when the
 * subclass's SDK check passes or when the permission string appears in PlatformPermissions.ALL.
 * The subclasses differ only in that SDK check.
 */
package unnamed;

import android.os.Build;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class RuntimePermission implements Permission {
    public final String name;
    public final String permission;
    /**
     * REGISTRY grows with every instance and is never cleared. No class shown overrides equals, so
     * two instances with the same strings are both kept.
     */
    public static final Set REGISTRY = new HashSet();

    public RuntimePermission(final String name, final String permission) {
        this.name = name;
        this.permission = permission;
        RuntimePermission.REGISTRY.add(this);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The returned set is read-only but still shows instances created later.
     */
    public static Set getAll() {
        return Collections.unmodifiableSet(REGISTRY);
    }

    public abstract boolean isSdkSupported();

    @Override
    public boolean isAvailable() {
        // For example, an Api29 instance on SDK 28 is still available if its permission string is
        // in PlatformPermissions.ALL.
        return isSdkSupported() || isGrantedByManifest();
    }

    public boolean isGrantedByManifest() {
        return FeatureSets.containsFeature(PlatformPermissions.ALL, permission);
    }

    public static class Unconditional extends RuntimePermission {
        public Unconditional(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return true;
        }
    }

    public static class Never extends RuntimePermission {
        public Never(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return false;
        }
    }

    public static class Always extends RuntimePermission {
        public Always(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return true;
        }
    }

    public static class Api26 extends RuntimePermission {
        public Api26(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 26;
        }
    }

    public static class Api27 extends RuntimePermission {
        public Api27(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 27;
        }
    }

    public static class Api28 extends RuntimePermission {
        public Api28(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 28;
        }
    }

    public static class Api29 extends RuntimePermission {
        public Api29(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 29;
        }
    }

    public abstract static class Api33 extends RuntimePermission {
        public Api33(final String s, final String s2) {
            super(s, s2);
        }

        @Override
        public final boolean isSdkSupported() {
            return Build.VERSION.SDK_INT >= 33;
        }
    }

    /**
     * Its name is fixed and its SDK check is always false, so only the feature set can make it
     * available.
     */
    public static class ImplementationOnly extends RuntimePermission {
        public ImplementationOnly(final String s) {
            super("IMPLEMENTATION_ONLY_FEATURE", s);
        }

        @Override
        public final boolean isSdkSupported() {
            return false;
        }
    }

    public abstract static class PlatformPermissions {
        public static final Set ALL;

        static {
            // ALL is filled once, when the class is first used, from the WebViewGlue feature
            // provider's list.
            ALL = new HashSet(Arrays.asList(WebViewGlue.getFeatureProvider().getSupportedFeatures()));
        }
    }
}
