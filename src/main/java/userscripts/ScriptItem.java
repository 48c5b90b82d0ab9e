package userscripts;

import java.util.Objects;

import app.script2.ScriptMeta;

/**
 * A script's row in the script list: the script and whether scripts run at all (the list's
 * switch), which dims the row when off.
 */
public class ScriptItem {
    public final ScriptMeta script;
    public final boolean scriptsEnabled;

    public ScriptItem(ScriptMeta script, boolean scriptsEnabled) {
        this.script = script;
        this.scriptsEnabled = scriptsEnabled;
    }

    public ScriptMeta getScript() {
        return script;
    }

    public boolean isScriptsEnabled() {
        return scriptsEnabled;
    }

    /**
     * Rows are equal while they would look the same: same script id, state and texts.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScriptItem)) return false;
        ScriptItem other = (ScriptItem) o;
        ScriptMeta a = script, b = other.script;
        return scriptsEnabled == other.scriptsEnabled && a.getId() == b.getId()
                && a.isEnabled() == b.isEnabled() && a.isReadOnly() == b.isReadOnly()
                && a.getLastUpdatedAt() == b.getLastUpdatedAt()
                && Objects.equals(a.getName(), b.getName()) && Objects.equals(a.getVersion(), b.getVersion());
    }

    @Override
    public int hashCode() {
        return script.getId();
    }
}
