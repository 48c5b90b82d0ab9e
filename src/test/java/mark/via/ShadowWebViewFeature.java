package mark.via;

import androidx.webkit.WebViewFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's answer to androidx.webkit's feature check: Robolectric's WebView is no WebView APK
 * and offers none of the optional features (androidx.webkit would report the platform's API level
 * features as there and then refuse to use them). Set for every test in robolectric.properties.
 * A test may name the features ShadowWebViewCompat plays (the page scripts' message channel) in
 * SUPPORTED, and empties it when it ends.
 */
@Implements(WebViewFeature.class)
public class ShadowWebViewFeature {
    public static final java.util.Set<String> SUPPORTED = new java.util.HashSet<>();

    @Implementation
    public static boolean isFeatureSupported(String feature) {
        return SUPPORTED.contains(feature);
    }
}
