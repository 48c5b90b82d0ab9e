package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mark.via.Shell;

/**
 * Opens a link in this browser: the browser screen (Shell) takes it as a VIEW intent, as it takes a
 * link from another app.
 */
public abstract class BrowserLauncher {
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(context, Shell.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startActivitySafely(context, intent);
    }
}
