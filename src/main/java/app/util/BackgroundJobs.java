package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.di.AppAccessor;
import app.scheduler.AppSchedulers;
import app.storage.WebViewSettings;
import app.update.ScriptUpdater;
import app.update.SubscriptionUpdater;
import app.update.UpdateAllTasks;
import app.update.UpdateResult;

import java.util.Arrays;

import logging.Logger;
import mark.via.browser.SharedHolder;

import sync.SyncStore;
import sync.webdav.SyncingConfig;

/**
 * The app's background jobs: the update checks of the filter subscriptions and the user scripts
 * (app.update, each due after its own interval), and a sync with the remote storage the user
 * configured, run while it is allowed (AppModule allows it from the remote toggles and the user's
 * setting).
 */
public abstract class BackgroundJobs {
    public static volatile boolean syncEnabled;
    public static volatile boolean pending;

    /**
     * With cancelPending, a run scheduled before and not started yet is dropped when the sync is
     * no longer allowed.
     */
    public static void setSyncEnabled(boolean enabled, boolean cancelPending) {
        syncEnabled = enabled;
        if (!enabled && cancelPending) {
            pending = false;
        }
    }

    /**
     * Runs the sync once in the background when it is allowed and a syncing config is saved and
     * enabled. The run waits for the main thread to be free, so the app component is in place.
     * With replace false, a run already pending is kept and no second one is added.
     */
    public static void scheduleWork(Context context, boolean replace) {
        new Handler(Looper.getMainLooper()).post(BackgroundJobs::runUpdates);
        if (!syncEnabled || (pending && !replace)) {
            return;
        }
        pending = true;
        new Handler(Looper.getMainLooper()).post(() -> AppSchedulers.io().scheduleDirect(() -> {
            if (!pending) {
                return;
            }
            pending = false;
            if (!syncEnabled) {
                return;
            }
            SyncStore store = AppAccessor.getSyncStore();
            SyncingConfig config = store.getConfig();
            if (config != null && config.isEnabled()) {
                store.sync(false);
            }
        }));
    }

    /**
     * Runs the update checks on the io scheduler; each returns at once when it is not due.
     */
    public static void runUpdates() {
        WebViewSettings settings = AppAccessor.getPreferences();
        new UpdateAllTasks(Arrays.asList(
                new SubscriptionUpdater(settings, AppAccessor.getDataStore()),
                new ScriptUpdater(settings, SharedHolder.getSettings().getScriptDao())))
                .runAll()
                .subscribeOn(AppSchedulers.io())
                .subscribe(result -> Logger.info("update: %s", ((UpdateResult) result).message), error -> Logger.error((Throwable) error));
    }
}
