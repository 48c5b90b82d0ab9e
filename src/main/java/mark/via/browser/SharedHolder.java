package mark.via.browser;

import app.di.AppAccessor;

import userscripts.UserScriptManager;

public class SharedHolder {

    /**
     * Created lazily on first getInstance call, with no synchronization.
     */
    public static SharedHolder instance;

    public static SharedHolder getInstance() {
        if (instance == null) {
            instance = new SharedHolder();
        }

        return instance;
    }

    /**
     * Each call returns whatever AppAccessor.getShortcuts supplies; nothing is cached here.
     */
    public static UserScriptManager getSettings() {
        return getInstance().createSettings();
    }

    public final UserScriptManager createSettings() {
        return AppAccessor.getShortcuts();
    }
}
