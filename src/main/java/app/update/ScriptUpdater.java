package app.update;

import app.scheduler.a_2;
import app.hash.ScriptHasher;
import app.script.SyncManager;
import app.script2.Script;
import app.script2.ScriptMeta;
import app.storage.WebViewSettings;
import r6.j_2;
import r6.q_2;

import java.util.List;

public class ScriptUpdater implements UpdateTask {

    public final WebViewSettings store;
    public final SyncManager scriptRepository;

    public ScriptUpdater(WebViewSettings store, SyncManager scriptRepository) {
        this.store = store;
        this.scriptRepository = scriptRepository;
    }

    @Override
    public j_2 run() {
        long lastUpdatedAt = store.getUpdateInterval("scripts");
        long lastExecutedAt = store.getLastUpdateTime("scripts");
        // As for subscriptions, now minus the stored period in ms gives the cutoff.
        long remoteUpdateDelay = System.currentTimeMillis() - lastUpdatedAt;

        if (lastUpdatedAt < 60 * 60 * 1000 /* 1 hour */
                || lastExecutedAt >= remoteUpdateDelay) {
            return j_2.o();
        }

        return q_2.f(scriptRepository::listConfigs)
                .e(it -> (List<ScriptMeta>) it)
                .p(it -> it.isEnabled() && it.getDownloadUrl() != null
                        && !it.getDownloadUrl().isEmpty()
                        && it.getLastUpdatedAt() < remoteUpdateDelay)
                .q(it -> updateScript(it))
                .l(() -> store.setLastUpdateTime("scripts", System.currentTimeMillis()));
    }

    public final j_2 updateScript(ScriptMeta scriptMeta) {
        return j_2.v(() -> {
            int scriptId = scriptMeta.getId();
            // Script.create may yield null; that and a false updateConfig both give a failure
            // result.
            Script update = Script.create(ScriptHasher.hash(scriptMeta
                    .getDownloadUrl()), scriptMeta.getDownloadUrl());

            if (update != null && scriptRepository.updateConfig(scriptId, update)) {
                scriptRepository.isDirectory(update.getScriptId());
                return UpdateResult.success("Update " + scriptMeta.getName() + " done");
            }

            return UpdateResult.failure("Unknown error, script: " + scriptMeta.getName());
        })
                .G(a_2.c());
    }
}
