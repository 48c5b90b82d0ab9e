/*
 * Immutable pairing of a ScriptMeta with an enabled flag, both fixed at construction.
 */
package unnamed;

import app.script2.ScriptMeta;

public class ItemConfig {
    public final ScriptMeta config;
    public final boolean enabled;

    public ItemConfig(ScriptMeta scriptMeta, boolean enabled) {
        this.config = scriptMeta;
        this.enabled = enabled;
    }

    public ScriptMeta getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
