/*
 * Runs blocker checks for URLs in the background: start() packs a URL and pattern into an intent,
 * onHandleIntent unpacks them, and checkUrl hands them to BlockerFetcher.fetch. Progress goes out
 * as "mark.via.fetching" broadcasts, and pendingUrls tracks URLs in flight so that a final
 * broadcast fires once none remain. While the service exists it holds a foreground notification,
 * posted in onCreate and removed in onDestroy.
 */
package mark.via.services;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import browser.app.blocker.core.BlockerFetcher;

import java.util.HashSet;

import mark.via.gp.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BlockerService extends IntentService {

    private HashSet<String> pendingUrls = new HashSet<>();

    public BlockerService() {
        super("Blocker");
    }

    /**
     * The keys "u" and "p" must match what onHandleIntent checks for, or the request is dropped
     * without notice.
     */
    public static void start(Context context, String url, String pattern) {
        Intent i = new Intent(context, BlockerService.class);
        i.putExtra("u", url);
        i.putExtra("p", pattern);
        context.startService(i);
    }

    private void broadcastStatus(String url, int status) {
        Intent intent = new Intent("mark.via.fetching");

        intent.putExtra("url", url);
        intent.putExtra("status", status);

        sendBroadcast(intent);
    }

    /**
     * Sends status 1 with no url extra, so receivers can tell it apart from a per-URL "blocked"
     * report only by the missing url.
     */
    private void broadcastFinished() {
        Intent intent = new Intent("mark.via.fetching");

        intent.putExtra("status", 1);

        sendBroadcast(intent);
    }

    private void checkUrl(String url, String pattern) {
        // skip urls that are already being processed
        if (pendingUrls.contains(url)) {
            return;
        } else {
            pendingUrls.add(url);
        }

        // For example, checking one URL alone sends (url, 0), then (url, 1) if fetch reports it
        // blocked or (url, -1) if not, then the url-less finished broadcast.
        broadcastStatus(url, 0);    // started checking

        boolean blocked = BlockerFetcher.fetch(url, pattern);  // fetch this url

        broadcastStatus(url, blocked ? 1 : -1); // done checking

        pendingUrls.remove(url);    // remove from pending url

        if (pendingUrls.isEmpty()) {
            broadcastFinished();    // all pending urls are done, report completion
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        if (manager == null) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.jl)).setSmallIcon(R.drawable.bi);

        // Android 8.0 and later need a channel for the notification. The progress bar is
        // indeterminate, so its 100/50 values are not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = "download";
            manager.createNotificationChannel(new NotificationChannel(channel, getString(R.string.dc), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(channel);
            builder.setProgress(100, 50, true);
        }

        // Notification.Builder.build() exists only from API 16, so older releases use
        // getNotification().
        this.startForeground(1, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        // An intent missing either extra is ignored and sends no broadcast.
        if (bundle != null && bundle.containsKey("u") && bundle.containsKey("p")) {
            checkUrl(bundle.getString("u"), bundle.getString("p"));
        }
    }
}
