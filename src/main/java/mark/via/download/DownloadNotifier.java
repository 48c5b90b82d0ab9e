/*
 * Shows and updates one system notification per download. A process-wide instance from getInstance
 * keeps a map from download id to a NotificationEntry, which holds the notification id, the last
 * status bucket and timestamps. updateNotification creates the entry when it first sees an id, but
 * only if the location store has a record for it, and then rebuilds the notification from
 * DownloadInfo. cancelNotification removes the entry and its notification. On Android O and later,
 * notifications use the "mark.via.DOWNLOAD" channel that createChannels registers. The pause and
 * resume buttons send broadcasts to DownloadReceiver.
 */
package mark.via.download;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.app.NotificationManager;

import model.DownloadInfo;
import model.DownloadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logging.Logger;

import mark.via.Shell;
import mark.via.receiver.DownloadReceiver;

import app.resources.ids.DrawableRes;
import resources.PluralsRes;
import app.resources.ids.ResourceIds;

import app.location.store.LocationStoreImpl;

import app.util.ClearHelper;
import app.util.IntentUtils;

public class DownloadNotifier {
    /**
     * Double-checked locking singleton; volatile makes the fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static volatile DownloadNotifier instance;
    public final Context context;
    /**
     * Raw map from boxed download id to NotificationEntry, read and written without any locking.
     */
    public final HashMap notifications;
    public final NotificationManagerCompat notificationHelper;
    public static final int pendingIntentFlags;

    /**
     * Only the context passed on the first call is used to build the instance; contexts passed on
     * later calls are ignored.
     */
    public static DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadNotifier.class) {
                if (instance == null) {
                    instance = new DownloadNotifier(context);
                }
            }
        }
        return instance;
    }

    public DownloadNotifier(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        notificationHelper = NotificationManagerCompat.from(this.context);
        notifications = new HashMap();
    }

    static {
        // FLAG_IMMUTABLE is only added from API 23, where it exists. FLAG_UPDATE_CURRENT lets a
        // reused PendingIntent with the same request code take the new intent's extras, so one
        // download's button can switch between pause and resume.
        pendingIntentFlags =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Maps a raw status to a coarse bucket used to detect state changes: 1 complete, 2 failed, 3
     * paused, 4 running, 5 canceled, 0 otherwise. The checks run in this order, so a status that
     * matches several predicates gets the first matching bucket.
     */
    public final int mapStatusCode(int status) {
        if (DownloadStatus.isComplete(status)) {
            return 1;
        }
        if (DownloadStatus.isFailed(status)) {
            return 2;
        }
        if (DownloadStatus.isPaused(status)) {
            return 3;
        }
        if (DownloadStatus.isRunning(status)) {
            return 4;
        }
        return DownloadStatus.isCanceled(status) ? 5 : 0;
    }

    public final String formatSize(Context context, long bytes) {
        return ClearHelper.formatFileSize(context, bytes);
    }

    /**
     * Returns at once below Android O, where channel APIs are absent. Otherwise it registers the
     * general group, then creates the foreground channel (no badge, no group) and the download
     * channel inside that group in one batch.
     */
    public void createChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String groupName = context.getString(ResourceIds.notification_group_general);
        notificationHelper.createNotificationChannelGroup(new NotificationChannelGroup("mark.via.GENERAL_GROUP", groupName));
        // Removes a channel under an older id. Both channels use NotificationManager.IMPORTANCE_LOW.
        notificationHelper.deleteNotificationChannel("mark.via.DOWNLOAD_FORGROUND");
        List arrayList = new ArrayList();
        NotificationChannel notificationChannel = new NotificationChannel("mark.via.FORGROUND", context.getString(ResourceIds.notification_channel_foreground), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        arrayList.add(notificationChannel);
        NotificationChannel notificationChannel2 = new NotificationChannel("mark.via.DOWNLOAD", context.getString(ResourceIds.notification_channel_download), NotificationManager.IMPORTANCE_LOW);
        notificationChannel2.setGroup("mark.via.GENERAL_GROUP");
        arrayList.add(notificationChannel2);
        notificationHelper.createNotificationChannels(arrayList);
    }

    /**
     * Removing the entry means a later update for the same id builds a fresh entry with a new
     * start time. An id with no entry returns without touching any notification.
     */
    public void cancelNotification(long downloadId) {
        NotificationEntry entry = (NotificationEntry) notifications.remove(Long.valueOf(downloadId));
        if (entry == null) {
            return;
        }
        Logger.debug("cancel notification: %d", Long.valueOf(downloadId));
        notificationHelper.cancel(entry.getIdHash());
    }

    public void updateNotification(DownloadInfo downloadInfo) {
        NotificationCompat.Builder builder;
        PendingIntent contentIntent;
        int status;
        NotificationEntry entry = (NotificationEntry) notifications.get(downloadInfo.getId());
        int mapStatusCode = mapStatusCode(downloadInfo.getStatus());
        // Throttle updates that keep the same state to one per second
        if (entry == null || mapStatusCode != entry.getStatus() || SystemClock.elapsedRealtime() - entry.getStartRealtime() >= 1000L) {
            // The first update for an id is dropped when the location store has nothing for it, so
            // such downloads never get a notification here.
            if (entry == null) {
                if (LocationStoreImpl.getInstance(context).getLocation(downloadInfo.getId()) == null) {
                    return;
                }
                entry = new NotificationEntry(downloadInfo.getId());
                notifications.put(downloadInfo.getId(), entry);
            }
            // Storing the bucket and time arms the throttle above. For example, a running download
            // updated 0.3 s and 0.8 s after the last shown update is skipped, but a switch to
            // paused at 0.5 s is shown at once because the bucket differs.
            entry.setStatus(mapStatusCode);
            entry.setStartRealtime(SystemClock.elapsedRealtime());
            builder = new NotificationCompat.Builder(context, "mark.via.DOWNLOAD");
            // Uses the entry's wall-clock creation time, so the shown timestamp stays fixed across
            // all updates of one download.
            builder.setWhen(entry.getStartTime());
            status = downloadInfo.getStatus();
            boolean isRunning = DownloadStatus.isRunning(status);
            boolean isPaused = DownloadStatus.isPaused(status);
            boolean isCanceled = DownloadStatus.isCanceled(status);
            boolean isComplete = DownloadStatus.isComplete(status);
            boolean isFailed = DownloadStatus.isFailed(status);
            builder.setContentTitle(downloadInfo.getFileName());
            // A download that is running and not paused cannot be swiped away and stays after a
            // tap. Every other state can be dismissed and clears when tapped.
            builder.setOngoing(isRunning && !isPaused);
            builder.setAutoCancel(!isRunning || isPaused);
            String statusCategory = "status";
            if (!isComplete && !isFailed) {
                String sizeText;
                // A total of zero or less counts as unknown, so only the received size is shown.
                if (downloadInfo.getTotalBytes() <= 0) {
                    sizeText = context.getString(ResourceIds.download_size, formatSize(context, downloadInfo.getCurrentBytes()));
                } else {
                    sizeText = context.getString(ResourceIds.download_size_of_total, formatSize(context, downloadInfo.getCurrentBytes()), formatSize(context, downloadInfo.getTotalBytes()));
                }
                String contentText;
                if (isCanceled) {
                    contentText = context.getString(ResourceIds.download_size_with_state, new Object[]{sizeText, context.getString(ResourceIds.download_state_canceled)});
                } else if (isPaused) {
                    contentText = context.getString(ResourceIds.download_size_with_state, new Object[]{sizeText, context.getString(ResourceIds.download_state_paused)});
                } else {
                    String speedText;
                    // A speed of zero or less is shown as unknown; otherwise it is a formatted
                    // size with "/s" appended.
                    if (downloadInfo.getSpeed() <= 0L) {
                        speedText = context.getString(ResourceIds.download_speed_unknown);
                    } else {
                        speedText = formatSize(context, downloadInfo.getSpeed()) + "/s";
                    }
                    if (downloadInfo.getTotalBytes() > 0L) {
                        String remainingTimeText = getRemainingTimeText(context, downloadInfo);
                        contentText = context.getString(ResourceIds.download_progress_with_remaining, sizeText, speedText, remainingTimeText);
                    } else {
                        contentText = context.getString(ResourceIds.download_progress, new Object[]{sizeText, speedText});
                    }
                }
                builder.setContentText(contentText);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
                if (downloadInfo.getTotalBytes() > 0L) {
                    // The percentage uses float division and then truncates: 1,500 of 4,000 bytes
                    // gives 37.5, shown as 37. An unknown total gives an indeterminate bar.
                    builder.setProgress(100, (int) (((float) downloadInfo.getCurrentBytes() / ((float) downloadInfo.getTotalBytes())) * 100.0f), false);
                } else {
                    builder.setProgress(100, 50, true);
                }
                // The icon and category follow "running and not paused", while the action below
                // depends only on isRunning.
                builder.setSmallIcon((isRunning && !isPaused) ? android.R.drawable.stat_sys_download : DrawableRes.ic_download_pause);
                builder.setCategory(isRunning && !isPaused ? "progress" : statusCategory);
                Intent intent = new Intent(context, DownloadReceiver.class);
                // Pause while running, otherwise Resume, which also applies to canceled downloads.
                // The request code is the entry's id hash, so each download gets its own broadcast
                // PendingIntent.
                intent.setAction(isRunning ? "mark.via.gp.receiver.DownloadReceiver.PAUSE" : "mark.via.gp.receiver.DownloadReceiver.RESUME");
                intent.putExtra("id", downloadInfo.getId());
                PendingIntent broadcast = PendingIntent.getBroadcast(context, entry.getIdHash(), intent, pendingIntentFlags);
                builder.addAction(new NotificationCompat.Action.Builder(isRunning ? DrawableRes.ic_download_pause : DrawableRes.ic_download_resume, context.getString(isRunning ? ResourceIds.action_pause : ResourceIds.action_resume), broadcast).build());
            } else {
                // Complete downloads show the completion text; failed ones show the failure text
                // built by getTitleText from the download title.
                builder.setContentText(isComplete ? context.getString(ResourceIds.download_complete) : getTitleText(context, downloadInfo.getTitle()));
                builder.setSmallIcon(isComplete ? android.R.drawable.stat_sys_download_done : DrawableRes.ic_download_error);
                builder.setCategory(!isComplete ? "err" : statusCategory);
            }
            // Tapping a complete download opens the file itself. Any other state opens the Shell
            // activity with the downloader action, limited to this package.
            if (isComplete) {
                Intent createOpenFileIntent = IntentUtils.createOpenFileIntent(downloadInfo);
                contentIntent = PendingIntent.getActivity(context, 0, createOpenFileIntent, pendingIntentFlags);
            } else {
                Intent downloadsIntent = new Intent(context, Shell.class);
                downloadsIntent.setAction("mark.via.DOWNLOADER");
                downloadsIntent.setPackage(context.getPackageName());
                contentIntent = PendingIntent.getActivity(context, 0, downloadsIntent, pendingIntentFlags);
            }
            builder.setContentIntent(contentIntent);
            // Complete and failed notifications are cancelled and then posted again rather than
            // updated in place, so the final one replaces the earlier progress notification.
            if (isComplete || isFailed) {
                notificationHelper.cancel(entry.getIdHash());
            }
            notificationHelper.notify(entry.getIdHash(), builder.build());
        }
    }

    /**
     * Estimates time left as remaining bytes divided by speed, using integer division. Up to 60
     * seconds is shown in seconds, up to 120 minutes in minutes and up to 12 hours in hours;
     * anything longer, or an unknown total or speed, shows unknown. For example, 9,000,000 bytes
     * left at 50,000 B/s gives 180 s, shown as 3 minutes.
     */
    public final String getRemainingTimeText(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo.getTotalBytes() <= 0 || downloadInfo.getSpeed() <= 0) {
            return context.getString(ResourceIds.remaining_time_unknown);
        }
        int seconds = (int) ((downloadInfo.getTotalBytes() - downloadInfo.getCurrentBytes()) / downloadInfo.getSpeed());
        if (seconds <= 60) {
            return context.getResources().getQuantityString(PluralsRes.remaining_seconds, seconds, seconds);
        }
        int minutes = seconds / 60;
        if (minutes <= 120) {
            return context.getResources().getQuantityString(PluralsRes.remaining_minutes, minutes, minutes);
        }
        int hours = minutes / 60;
        if (hours <= 12) {
            return context.getResources().getQuantityString(PluralsRes.remaining_hours, hours, hours);
        }
        return context.getString(ResourceIds.remaining_time_unknown);
    }

    /**
     * A null or empty title gives the generic failure text; otherwise the title is placed into the
     * failure message.
     */
    public final String getTitleText(Context context, String title) {
        if (title == null || title.isEmpty()) {
            return context.getString(ResourceIds.download_failed);
        }
        return context.getString(ResourceIds.download_failed_with_title, title);
    }

    /**
     * Per-download bookkeeping. idHash is both the notification id and the pause/resume request
     * code. startTime is wall-clock time used for display, and startRealtime is elapsed time used
     * for throttling, reset on each shown update. status stays 0 until the first update sets it.
     */
    public static class NotificationEntry {
        public final long downloadId;
        public final int idHash;
        public long startRealtime;
        public long startTime;
        public int status;

        public NotificationEntry(long downloadId) {
            this.downloadId = downloadId;
            idHash = hashId(downloadId);
            startTime = System.currentTimeMillis();
            startRealtime = SystemClock.elapsedRealtime();
        }

        public long getStartRealtime() {
            return startRealtime;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getIdHash() {
            return idHash;
        }

        public int getStatus() {
            return status;
        }

        public void setStartRealtime(long startRealtime) {
            this.startRealtime = startRealtime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Folds the 64-bit id into an int by XOR-ing its high and low halves: 5 gives 5, and 2^32
         * + 5 gives 4 (1 XOR 5). Different ids can fold to the same int and would then share a
         * notification id.
         */
        public final int hashId(long id) {
            return (int) (id ^ (id >>> 32));
        }
    }
}
