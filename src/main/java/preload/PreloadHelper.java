package preload;

import android.content.Context;
import android.webkit.WebSettings;

import logging.Logger;

/**
 * Loads the WebView provider ahead of the first page, off the main thread, so opening the first
 * tab does not wait for it.
 */
public abstract class PreloadHelper {

    public static void preload(Context context) {
        try {
            WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            // A device without a usable WebView package fails here and again when a tab opens.
            Logger.logException(e);
        }
    }
}
