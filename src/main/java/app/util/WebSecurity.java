package app.util;

import app.di.AppAccessor;
import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;

/**
 * The advanced blocking policy in force in this process. Until a policy is applied it is the
 * stored choice (extended flag 1024); applyPolicy puts a new one in force and, with persist, also
 * stores it.
 */
public abstract class WebSecurity {

    public static Boolean applied;

    public static synchronized boolean isEnabled() {
        if (applied == null) {
            applied = AppAccessor.getPreferences().getExtendedFlags().isFlag1024();
        }
        return applied;
    }

    public static synchronized void applyPolicy(boolean advanced, boolean persist) {
        applied = advanced;
        if (persist) {
            WebViewSettings settings = AppAccessor.getPreferences();
            ExtendedFlags flags = settings.getExtendedFlags();
            flags.setFlag1024(advanced);
            settings.setExtendedFlags(flags);
        }
    }
}
