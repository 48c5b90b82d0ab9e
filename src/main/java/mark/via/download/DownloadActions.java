/*
 * Sends download control commands to DownloadService as explicit intents. Each public action
 * method builds an intent aimed at the service and sets an action string. The single-download
 * commands also put the download id under the extra "id". All of them then pass the intent to
 * startServiceSafely, and nothing is kept between calls.
 */
package mark.via.download;

import android.content.Context;
import android.content.Intent;

import logging.Logger;

import mark.via.service.DownloadService;

import androidx.core.content.ContextCompat;

public abstract class DownloadActions {

    public static void pauseDownload(Context context, long id) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.PAUSE");
        intent.putExtra("id", id);
        startServiceSafely(context, intent);
    }

    public static void redownload(Context context, long id) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.REDOWNLOAD");
        intent.putExtra("id", id);
        startServiceSafely(context, intent);
    }

    public static void resumeDownload(Context context, long id) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.RESUME");
        intent.putExtra("id", id);
        startServiceSafely(context, intent);
    }

    public static void pauseAllDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.PAUSE_ALL");
        startServiceSafely(context, intent);
    }

    /**
     * Starts the service in the foreground through ContextCompat. An IllegalStateException from
     * the platform is logged as a warning and swallowed, so the caller gets no signal that the
     * command was not delivered.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            ContextCompat.startForegroundService(context, intent);
            return;
        } catch (IllegalStateException exception) {
            Logger.warn(exception);
        }
    }

}
