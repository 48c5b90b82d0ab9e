/*
 * Inert settings holder that reports an empty state and ignores every setter, for use when no
 * backing settings object exists.
 */
package unnamed;

import java.util.Collections;

public class EmptyStateHolder extends CompatWebSettings {
    public EmptyStateHolder() {
        super(null);
    }

    @Override
    public SettingsState getState() {
        return SettingsStates.fromMap(Collections.emptyMap());
    }

    @Override
    public void setEnabled(boolean mode) {

    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public void setState(SettingsState state) {

    }

    @Override
    public void setPosition(int position) {

    }
}
