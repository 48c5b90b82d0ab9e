package mark.via.browser;

import app.di.AppAccessor;
import app.script.ScriptManager;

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

    /**
     * The script manager behind the shortcuts (their script store), which account sync backs up
     * and reloads after a restore.
     */
    public final ScriptManager getDataManager() {
        return (ScriptManager) createSettings().getScriptDao();
    }
}
