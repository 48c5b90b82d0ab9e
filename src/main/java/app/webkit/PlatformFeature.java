/*
 * Named feature values that each add themselves to the static ALL_ALIASES set when built; the two
 * nested subclasses only pass the name and value on.
 */
package app.webkit;

import java.util.HashSet;
import java.util.Set;

public abstract class PlatformFeature {
    /**
     * Since equals is not overridden, every instance is kept, even ones with equal name and value.
     */
    public static final Set ALL_ALIASES = new HashSet();
    public final String name;
    public final String value;

    public static class SecondaryAlias extends PlatformFeature {
        public SecondaryAlias(String name, String value) {
            super(name, value);
        }
    }

    public static class PrimaryAlias extends PlatformFeature {
        public PrimaryAlias(String name, String value) {
            super(name, value);
        }
    }

    public PlatformFeature(String name, String value) {
        this.name = name;
        this.value = value;
        ALL_ALIASES.add(this);
    }
}
