package userscripts;

import java.util.List;

import app.script.SyncManager;

/**
 * The user scripts over the script manager that AppModule builds.
 */
public class UserScriptManagerImpl implements UserScriptManager {
    /**
     * Run-at stages: document start, end, idle and context menu.
     */
    public static final int ALL_STAGES = 1 | 2 | 4 | 8;

    public final SyncManager scriptManager;

    public UserScriptManagerImpl(SyncManager scriptManager) {
        this.scriptManager = scriptManager;
    }

    @Override
    public SyncManager getScriptDao() {
        return scriptManager;
    }

    @Override
    public SyncManager getHistoryRepository() {
        return scriptManager;
    }

    @Override
    public List findByUrl(String url) {
        return scriptManager.listChildren(url, ALL_STAGES, true);
    }
}
