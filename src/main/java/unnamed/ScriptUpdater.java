/*
 * Builds a background task that refreshes installed scripts from their download URLs. createTask
 * uses two stored timestamps to decide whether to run, then streams the script list through
 * isUpdatable and updateScript. When the chain completes it stores the check time. Each update
 * runs on the io scheduler and yields an UpdateResult message.
 */
package unnamed;

import java.util.List;
import app.scheduler.AppSchedulers;

public class ScriptUpdater implements TaskFactory {
    public final LayoutSettings settings;
    public final ScriptManagerApi scriptDb;

    public ScriptUpdater(LayoutSettings settings, ScriptManagerApi scriptDb) {
        this.settings = settings;
        this.scriptDb = scriptDb;
    }

    @Override
    public CompletionTask createTask() {
        long lastCheck = this.settings.getLastCheck("scripts");
        long lastUpdate = this.settings.getLastUpdate("scripts");
        long now = System.currentTimeMillis();
        long since = now - lastCheck;

        // Returns an empty task when the stored check value is below 3600000, or when the update
        // value is at least since. For example, lastCheck 5,000,000 and now 9,000,000 give since
        // 4,000,000, so a lastUpdate of 4,500,000 skips the run.
        if (lastCheck < 3600000 || lastUpdate >= since) {
            return CompletionTask.empty();
        }

        return AsyncRunner
                .fromSupplier(this.scriptDb::getScripts)
                .flattenAsObservable(s -> (List<ScriptMeta>) s)
                .filter(script -> isUpdatable((ScriptMeta) script, since))
                .flatMap(script -> updateScript((ScriptMeta) script))
                .doOnComplete(() -> this.settings.setLastCheck("scripts", System.currentTimeMillis()));
    }

    /**
     * A script qualifies only if it is enabled, has a non-null, non-empty download URL, and was
     * last updated before threshold.
     */
    private static boolean isUpdatable(ScriptMeta originalScript, long threshold) {
        if (!originalScript.isEnabled()) {
            return false;
        }

        if (originalScript.getDownloadUrl() == null || originalScript.getDownloadUrl().isEmpty()) {
            return false;
        }

        return originalScript.getLastUpdatedAt() < threshold;
    }

    public final CompletionTask updateScript(ScriptMeta originalScript) {
        return CompletionTask.fromCallable(
                () -> {
                    int id = originalScript.getId();
                    String downloadUrl = originalScript.getDownloadUrl();
                    String content = ScriptFiles.fetchContent(downloadUrl);

                    ScriptBundle newScript = ScriptBundle.load(content, downloadUrl);
                    boolean updated = false;

                    // The content name is marked installed only when the bundle parses and
                    // saveScript reports true. A null bundle or a false save falls through to the
                    // unknown-error result.
                    if (newScript != null) {
                        updated = this.scriptDb.saveScript(id, newScript);
                        if (updated) {
                            this.scriptDb.markInstalled(newScript.getContentName());
                            return UpdateResult.success("Update " + originalScript.getName() + " done");
                        }
                    }

                    return UpdateResult.failure("Unknown error, script: " + originalScript.getName());
                })
                .subscribeOn(AppSchedulers.io());
    }
}
