/*
 * Refreshes downloadable scripts once the interval stored under "scripts" has passed since the
 * last recorded run. run lists script configs and keeps the enabled ones that have a non-empty
 * download URL and are older than the cutoff. It updates each of those on the io scheduler through
 * updateScript. The run time is stored only when the whole stream completes, so an error from any
 * script leaves it unchanged.
 */
package app.update;

import io.reactivex.rxjava3.schedulers.Schedulers;
import app.hash.ScriptHasher;
import app.script.SyncManager;
import app.script2.Script;
import app.script2.ScriptMeta;
import app.storage.WebViewSettings;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public class ScriptUpdater implements UpdateTask {

    public final WebViewSettings store;
    public final SyncManager scriptRepository;

    public ScriptUpdater(WebViewSettings store, SyncManager scriptRepository) {
        this.store = store;
        this.scriptRepository = scriptRepository;
    }

    @Override
    public Observable run() {
        long lastUpdatedAt = store.getUpdateInterval("scripts");
        long lastExecutedAt = store.getLastUpdateTime("scripts");
        long remoteUpdateDelay = System.currentTimeMillis() - lastUpdatedAt;

        // The value read as lastUpdatedAt is the interval and remoteUpdateDelay is the cutoff. An
        // interval under one hour disables updating; for example, an interval of 6 h with a run 2
        // h ago gives a last-run time after the cutoff, so the update is skipped.
        if (lastUpdatedAt < 60 * 60 * 1000 /* 1 hour */
                || lastExecutedAt >= remoteUpdateDelay) {
            return Observable.empty();
        }

        return Single.fromCallable(scriptRepository::listConfigs)
                .flattenAsObservable(it -> (List<ScriptMeta>) it)
                .filter(it -> it.isEnabled() && it.getDownloadUrl() != null
                        && !it.getDownloadUrl().isEmpty()
                        && it.getLastUpdatedAt() < remoteUpdateDelay)
                .flatMap(it -> updateScript(it))
                .doOnComplete(() -> store.setLastUpdateTime("scripts", System.currentTimeMillis()));
    }

    public final Observable updateScript(ScriptMeta scriptMeta) {
        // An exception from fetching or creating the script reaches subscribers as onError, not as
        // a failure result.
        return Observable.fromCallable(() -> {
            int scriptId = scriptMeta.getId();
            Script update = Script.create(ScriptHasher.fetchText(scriptMeta
                    .getDownloadUrl()), scriptMeta.getDownloadUrl());

            if (update != null && scriptRepository.updateConfig(scriptId, update)) {
                scriptRepository.isDirectory(update.getScriptId());
                return UpdateResult.success("Update " + scriptMeta.getName() + " done");
            }

            return UpdateResult.failure("Unknown error, script: " + scriptMeta.getName());
        })
                .subscribeOn(Schedulers.io());
    }
}
