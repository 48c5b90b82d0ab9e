/*
 * Builds the single read-aloud notification, id 2, used both as the service's foreground
 * notification and for later updates. On Android O and later the constructor deletes an older
 * channel and creates a low-importance one, which must exist before anything is posted. Each build
 * shows the task title and its URL with the subdomain stripped, opens Shell on tap, and adds one
 * action that broadcasts pause or play for the task's id to ReadAloudReceiver.
 */
package app.readaloud;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.bookmarks2.UrlExtractor;

import java.util.Collections;
import java.util.UUID;

import mark.via.Shell;
import mark.via.receiver.ReadAloudReceiver;

import androidx.core.app.NotificationCompat;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

public class ReadAloudNotifier {
    public final Context context;
    public final NotificationManager notificationManager;
    /**
     * FLAG_IMMUTABLE exists only from Android M; FLAG_UPDATE_CURRENT lets a rebuilt intent with
     * the same request code 0 and action refresh its "id" extra.
     */
    public static final int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

    public ReadAloudNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("mark.via.gp.CHANNEL.READ_ALOUD");
            NotificationChannel channel = new NotificationChannel("mark.via.gp.CHANNEL.READ_ALOUD2",
                    context.getString(ResourceIds.read_aloud), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public final Notification buildNotification(ReadAloudTask task) {
        // Without a task, a placeholder with a random id and no sentences is used, which is not
        // playing and so shows the idle title and a play action.
        if (task == null) task = new ReadAloudTask(UUID.randomUUID().toString(), "about:blank", context.getString(ResourceIds.read_aloud_idle), Collections.emptyList(), 0);
        boolean isPlaying = task.isPlaying();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mark.via.gp.CHANNEL.READ_ALOUD2")
                .setSmallIcon(DrawableRes.ic_notification_read_aloud)
                .setContentTitle(task.getTitle())
                .setContentText(UrlExtractor.INSTANCE.stripSubdomain(task.getUrl()))
                .setCategory(isPlaying ? "progress" : "status")
                .setOngoing(isPlaying);
        Intent intentGet = new Intent(context, Shell.class);
        intentGet.setAction("mark.via.READ_ALOUD");
        intentGet.setPackage(context.getPackageName());
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intentGet, pendingIntentFlags));
        Intent intent = new Intent(context, ReadAloudReceiver.class);
        // The action always does the opposite of the current state.
        intent.setAction(isPlaying ? "mark.via.gp.receiver.ReadAloudReceiver.PAUSE" : "mark.via.gp.receiver.ReadAloudReceiver.PLAY");
        intent.putExtra("id", task.getId());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlags);
        int icon = isPlaying ? DrawableRes.ic_notification_pause : DrawableRes.ic_notification_play;
        String label = context.getString(isPlaying ? ResourceIds.pause : ResourceIds.play);
        builder.addAction(new NotificationCompat.Action.Builder(icon, label, pi).build());
        return builder.build();
    }

    public void startForeground(Service service, ReadAloudTask task) {
        // Uses the same id 2 as showNotification, so later updates replace the foreground
        // notification.
        service.startForeground(2, buildNotification(task));
    }

    public void showNotification(ReadAloudTask task) {
        notificationManager.notify(2, buildNotification(task));
    }
}
