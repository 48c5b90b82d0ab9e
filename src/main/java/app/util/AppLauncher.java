package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens other apps' pages: an app's store page (the market app, else the store's web page) and
 * the system's WebView implementation settings, for the screen that tells the WebView failed.
 */
public abstract class AppLauncher {

    public static void openMarketPage(Context context, String packageName) {
        if (context == null) {
            return;
        }
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!IntentUtils.startActivitySafely(context, market)) {
            IntentUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The system's WebView settings choose and show the WebView implementation; where a device has
     * none, the WebView's store page is opened instead.
     */
    public static void openWebViewHelp(Context context) {
        Intent settings = new Intent(Settings.ACTION_WEBVIEW_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!IntentUtils.startActivitySafely(context, settings)) {
            openMarketPage(context, "com.google.android.webview");
        }
    }
}
