/*
 * Assigns the settings object through which FlagsFragment reads and writes its flag bits.
 */
package app.ui;

import app.storage.WebViewSettings;

public abstract class FlagsFragmentInjector {
    public static void setSettings(FlagsFragment instance, WebViewSettings settings) {
        instance.settings = settings;
    }
}
