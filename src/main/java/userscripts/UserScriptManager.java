package userscripts;

import java.util.List;

import app.script.SyncManager;

/**
 * The app's user scripts (also named ScriptSettings): the script store the screens edit, and the
 * scripts that run on a page.
 */
public interface UserScriptManager {
    SyncManager getScriptDao();

    /**
     * The same store, as the clear-data dialog takes it.
     */
    SyncManager getHistoryRepository();

    /**
     * Every enabled script whose rules match the URL, at any run-at stage; null when none does.
     */
    List findByUrl(String url);
}
