package mark.via;

import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's WebView for androidx.webkit's darkening of pages (which Robolectric's WebView lacks):
 * it keeps what the app sets on each web view's settings. Used only while a test names
 * ALGORITHMIC_DARKENING in ShadowWebViewFeature.SUPPORTED.
 */
@Implements(WebSettingsCompat.class)
public class ShadowWebSettingsCompat {
    public static final Map<WebSettings, Boolean> DARKENING = new WeakHashMap<>();

    @Implementation
    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
        DARKENING.put(settings, allow);
    }

    @Implementation
    public static boolean isAlgorithmicDarkeningAllowed(WebSettings settings) {
        return Boolean.TRUE.equals(DARKENING.get(settings));
    }
}
