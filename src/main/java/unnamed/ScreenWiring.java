/*
 * Assigns the settings store and sync store fields of a SyncSettingsFragment from outside the
 * fragment.
 */
package unnamed;

public abstract class ScreenWiring {
    public static void setPreferences(SyncSettingsFragment screen, SettingsStore2 value) {
        screen.helper = value;
    }

    public static void setRouter(SyncSettingsFragment screen, SyncStore value) {
        screen.syncStore = value;
    }
}
