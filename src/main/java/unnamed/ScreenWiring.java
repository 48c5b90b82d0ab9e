/*
 * Assigns the settings store and sync store fields of a SyncSettingsFragment from outside the
 * fragment.
 */
package unnamed;

import app.storage.WebViewSettings;

public abstract class ScreenWiring {
    public static void setPreferences(SyncSettingsFragment screen, WebViewSettings value) {
        screen.helper = value;
    }

    public static void setRouter(SyncSettingsFragment screen, SyncStore value) {
        screen.syncStore = value;
    }
}
