/*
 * Immutable pair of an enabled flag and an optional Configuration. The one-argument constructor
 * leaves the configuration null, so readers must allow for null.
 */
package unnamed;

import android.content.res.Configuration;

/**
 * 配置持有者
 */
public final class ConfigHolder {
    public final boolean enabled;
    public final Configuration configuration;

    public ConfigHolder(boolean enabled) {
        this.enabled = enabled;
        this.configuration = null;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ConfigHolder(boolean addContextToWrapper, Configuration resourcesConfig) {
        this.enabled = addContextToWrapper;
        this.configuration = resourcesConfig;
    }
}
