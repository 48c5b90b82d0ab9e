package app.webkit;

import android.os.Build;

import androidx.webkit.WebViewFeature;

/**
 * Asks the installed WebView, through androidx.webkit, which optional features it offers.
 */
public abstract class FeatureSupport {

    /** Whether the WebView can be asked at all; the callers ask only from API 24 on. */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** A feature name of androidx.webkit.WebViewFeature, such as "FORCE_DARK". */
    public static boolean isSupported(String feature) {
        return isAvailable() && WebViewFeature.isFeatureSupported(feature);
    }
}
