/*
 * Builds explicit intents aimed at ReadAloudService for stop, pause, play and play-from-index
 * commands. Each intent goes through DownloadActions.startServiceSafely instead of starting the
 * service directly. The task is named by an "id" extra and the starting sentence by an "index"
 * extra.
 */
package app.readaloud;

import android.content.Context;
import android.content.Intent;

import mark.via.service.ReadAloudService;

import mark.via.download.DownloadActions;

public abstract class ReadAloudActions {
    public static void sendStop(Context context) {
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.STOP");
        DownloadActions.startServiceSafely(context, intent);
    }

    public static void sendPause(Context context, String id) {
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.PAUSE");
        // With a null id no extra is sent, so the pause is not tied to one task.
        if (id != null) intent.putExtra("id", id);
        DownloadActions.startServiceSafely(context, intent);
    }

    public static void sendPlay(Context context, String id) {
        // Play must name a task, so a null or empty id sends nothing.
        if (id == null || id.isEmpty()) return;

        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.PLAY");
        intent.putExtra("id", id);
        DownloadActions.startServiceSafely(context, intent);
    }

    public static void sendPlayAt(Context context, String id, int index) {
        if (id == null || id.isEmpty()) return;

        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.PLAY");
        intent.putExtra("id", id);
        // The PLAY action is shared with sendPlay; only this extra tells the service which
        // sentence to start from.
        intent.putExtra("index", index);
        DownloadActions.startServiceSafely(context, intent);
    }
}
