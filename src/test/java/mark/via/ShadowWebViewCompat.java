package mark.via;

import android.webkit.WebView;

import androidx.webkit.JavaScriptExecutionException;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.ScriptHandler;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewOutcomeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's WebView for the page scripts' message channel (androidx.webkit's document-start
 * scripts and web message listeners, which Robolectric's WebView lacks): it keeps what the app
 * hands each web view, so that a test can post the page's messages as the WebView would. Used
 * only while a test names the features in ShadowWebViewFeature.SUPPORTED.
 */
@Implements(WebViewCompat.class)
public class ShadowWebViewCompat {
    public static final Map<WebView, Map<String, WebViewCompat.WebMessageListener>> LISTENERS = new HashMap<>();
    public static final Map<WebView, String> SCRIPTS = new HashMap<>();

    @Implementation
    public static void addWebMessageListener(WebView webView, String jsObjectName, Set<String> allowedOriginRules,
                                             WebViewCompat.WebMessageListener listener) {
        LISTENERS.computeIfAbsent(webView, v -> new HashMap<>()).put(jsObjectName, listener);
    }

    @Implementation
    public static void removeWebMessageListener(WebView webView, String jsObjectName) {
        Map<String, WebViewCompat.WebMessageListener> listeners = LISTENERS.get(webView);
        if (listeners != null) {
            listeners.remove(jsObjectName);
        }
    }

    @Implementation
    public static ScriptHandler addDocumentStartJavaScript(WebView webView, String script, Set<String> allowedOriginRules) {
        SCRIPTS.merge(webView, script, String::concat);
        return () -> SCRIPTS.remove(webView);
    }

    /**
     * The page or frame that posts on the channel: it keeps what the app sends back to it.
     */
    public static class Page extends JavaScriptReplyProxy {
        public final List<String> sent = new ArrayList<>();

        public void postMessage(String message) {
            sent.add(message);
        }

        public void postMessage(byte[] message) {
        }

        public void executeJavaScript(String script, WebViewOutcomeReceiver<String, JavaScriptExecutionException> callback) {
        }
    }
}
