/*
 * Forwards download control broadcasts to DownloadService by sending the same action as a service
 * start intent. Pause, resume and redownload carry the broadcast's long "id" extra, while
 * pause-all and resume-all carry none; any other action is logged and then dropped.
 */
package mark.via.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mark.via.service.DownloadService;

import logging.Logger;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        Logger.info("receive action: %s", action);

        if ("mark.via.gp.receiver.DownloadReceiver.PAUSE".equals(action) ||
            "mark.via.gp.receiver.DownloadReceiver.RESUME".equals(action) ||
            "mark.via.gp.receiver.DownloadReceiver.REDOWNLOAD".equals(action)) {
            Intent intentService = new Intent(context.getApplicationContext(), DownloadService.class);
            intentService.setAction(action);
            // A missing extra becomes 0, and the service skips ids of 0 or below.
            intentService.putExtra("id", intent.getLongExtra("id", 0L));
            // An exception from startService is caught and logged, so the broadcast ends without
            // crashing the receiver.
            try {
                context.startService(intentService);
            } catch (Exception e) {
                Logger.warn(e);
            }
        } else if ("mark.via.gp.receiver.DownloadReceiver.RESUME_ALL".equals(action)
                || "mark.via.gp.receiver.DownloadReceiver.PAUSE_ALL".equals(action)) {
            Intent intentService = new Intent(context.getApplicationContext(), DownloadService.class);
            intentService.setAction(action);
            try {
                context.startService(intentService);
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
    }

}
