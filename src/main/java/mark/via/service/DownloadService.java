/*
 * Keeps a foreground service running while downloads run, refreshes each task's notification on
 * every progress or status event, and stops itself when the work ends. onCreate registers with the
 * shared LocationStore, creates the DownloadNotifier channels, enters the foreground and only then
 * flushes queued work. onStartCommand maps the receiver's actions onto store calls and may ask to
 * stop. Every stop goes through runWhenReady, so a stop requested before flushPending runs waits
 * until startForeground has been called.
 */
package mark.via.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.location.store.LocationStore;
import app.location.store.LocationStoreImpl;

import app.resources.ids.ResourceIds;

import model.DownloadInfo;
import model.DownloadStatus;

import listener.DownloadProgressListener;
import listener.DownloadStateListener;

import java.util.ArrayList;
import java.util.List;

import mark.via.Shell;
import mark.via.download.DownloadNotifier;
import mark.via.download.DownloadUtils;

import androidx.core.app.NotificationCompat;

import logging.Logger;

public class DownloadService extends Service implements DownloadStateListener, DownloadProgressListener {

    /**
     * Computed once per process. FLAG_IMMUTABLE exists only from API 23, and newer releases reject
     * PendingIntents that have no mutability flag, so older devices get FLAG_UPDATE_CURRENT alone.
     */
    public static final int pendingIntentFlags;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    public LocationStore downloadManager;
    public DownloadNotifier downloader;

    /**
     * False until flushPending runs at the end of onCreate, and true from then on.
     */
    public boolean ready;
    /**
     * Runnables that runWhenReady queued before ready was set, kept in call order; null whenever
     * nothing is waiting.
     */
    public List pendingTasks;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        downloadManager = LocationStoreImpl.getInstance(this);
        downloadManager.addFilter(this);
        downloadManager.removeListener(this);
        downloader = DownloadNotifier.getInstance(this);
        downloader.createChannels();
        showForegroundNotification();
        flushPending();
    }

    @Override public void onDestroy() {
        downloadManager.addListener(this);
        downloadManager.removeFilter(this);
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart delivers a null intent. That case, and a store that is not set up yet,
        // are ignored, and the service keeps running.
        final String action = intent == null ? null : intent.getAction();
        if (action == null || downloadManager == null) {
            return START_STICKY;
        }
        switch (action) {
            case "mark.via.gp.receiver.DownloadReceiver.RESUME":
            case "mark.via.gp.receiver.DownloadReceiver.PAUSE": {
                final long id = intent.getLongExtra("id", 0L);
                // Ids of 0 or below, including the receiver's default for a missing extra, are
                // skipped.
                if (id > 0) {
                    final boolean isPaused = "mark.via.gp.receiver.DownloadReceiver.PAUSE".equals(action);
                    boolean result = isPaused ? downloadManager.isStale(id) : downloadManager.isActive(id);
                    // Only a pause can stop the service here: it does so when the store call
                    // returned true and isPaused() is false.
                    if (isPaused && result && !downloadManager.isPaused()) {
                        stopServiceSafely();
                    }
                }
                break;
            }
            case "mark.via.gp.receiver.DownloadReceiver.RESUME_ALL": {
                if (downloadManager.isLoaded()) {
                    stopServiceSafely();
                }
                break;
            }
            case "mark.via.gp.receiver.DownloadReceiver.PAUSE_ALL": {
                if (!downloadManager.isEnabled()) {
                    stopServiceSafely();
                }
                break;
            }
            case "mark.via.gp.receiver.DownloadReceiver.REDOWNLOAD": {
                final long id = intent.getLongExtra("id", 0L);
                if (id > 0) {
                    downloadManager.isExpired(id);
                }
                break;
            }
        }
        return START_STICKY;
    }

    @Override public void onProgressChanged(DownloadInfo info, long downloaded, long total) {
        notifyTask(info);
    }

    @Override
    public void onStatusChanged(DownloadInfo info, int from, int to) {
        notifyTask(info);
        // When a task reaches a completed, failed or canceled status, the task is passed to
        // logDownloadFailure and the service stops unless isPaused() returns true. Other
        // transitions only refresh the notification.
        if (DownloadStatus.isCompleted(to) || DownloadStatus.isFailed(to) || DownloadStatus.isCanceled(to)) {
            DownloadUtils.logDownloadFailure(info);
            if (!downloadManager.isPaused()) {
                stopServiceSafely();
            }
        }
    }

    /**
     * Runs r at once when ready. Otherwise it appends r to a list that is created lazily, so
     * queued runnables later run in the order they were requested.
     */
    public final void runWhenReady(Runnable r) {
        if (ready) {
            r.run();
        } else {
            if (pendingTasks == null) {
                pendingTasks = new ArrayList();
            }
            pendingTasks.add(r);
        }
    }

    public final void flushPending() {
        // ready is set before the loop so that a runnable calling runWhenReady again runs at once,
        // instead of adding to the list while it is being iterated.
        ready = true;
        if (pendingTasks == null) {
            return;
        }

        for (Object pendingTask : pendingTasks) {
            Runnable r = (Runnable) pendingTask;
            r.run();
        }
        pendingTasks.clear();
        pendingTasks = null;
    }

    public final void showForegroundNotification() {
        Intent intent = new Intent(this, Shell.class);
        intent.setAction("mark.via.DOWNLOADER");
        intent.setPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent
        // and update it.
        PendingIntent ci = PendingIntent.getActivity(this, 0, intent, pendingIntentFlags);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "mark.via.FORGROUND")
            .setSmallIcon(android.R.drawable.stat_sys_download_done).setContentIntent(ci)
            .setContentTitle(getString(ResourceIds.downloadServiceTitle))
            .setContentText(getString(ResourceIds.downloadServiceText))
            .setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder.setCategory(Notification.CATEGORY_PROGRESS);
        }
        // Notification id 1 holds the service in the foreground until stopForeground(true) in
        // stopServiceSafely removes it.
        startForeground(1, notifyBuilder.build());
    }

    public final void stopServiceSafely() {
        // Deferred until ready. An exception from stopForeground or stopSelf is logged and not
        // rethrown.
        runWhenReady(() -> {
            try {
                stopForeground(true);
                stopSelf();
            } catch (Exception e) {
                Logger.error(e);
            }
        });
    }

    public final void notifyTask(DownloadInfo task) {
        // The field is copied into a local, so the null check and the call use the same reference.
        // Events that arrive before onCreate sets the notifier are dropped.
        DownloadNotifier downloader = this.downloader;
        if (downloader == null) {
            return;
        }

        downloader.updateNotification(task);
    }

}
