/*
 * Runs scripts in an Android WebView held only through a weak reference, so this runner does not
 * keep the view alive. Each call fetches the view afresh. When the view is gone or the script is
 * empty, nothing runs and the callback gets null with an error text as its second argument.
 * Results go through deliverResult to strip JSON string quoting.
 */
package app.bookmarks2

import android.webkit.WebView
import java.lang.ref.WeakReference

class WebViewScriptRunner(webView: WebView) : WebViewBridge {
    val webViewRef = WeakReference<WebView>(webView)
    override fun getUrl(): String? {
        val webView = webViewRef.get()
        return webView?.url
    }

    override fun evaluateJavaScript(script: String?, callback: ((String?, String?) -> Unit)?) {
        val webView: WebView = webViewRef.get() ?: run {
            callback?.invoke(null, "WebView reference is null")
            return
        }
        if (script.isNullOrEmpty()) {
            callback?.invoke(null, "Script is empty")
            return
        }
        if (callback == null) {
            webView.evaluateJavascript(script, null)
            return
        }
        webView.evaluateJavascript(script) { res ->
            deliverResult(callback, res)
        }
    }

    override fun isJavaScriptEnabled(): Boolean {
        // A collected WebView reports true here.
        return webViewRef.get()?.settings?.javaScriptEnabled ?: true
    }

    companion object {
        // Unwraps a JSON-quoted result string before handing it to the callback
        internal fun deliverResult(callback: (String?, String?) -> Unit, res: String?) {
            var ret: String? = res
            // WebView returns results JSON-encoded, so the quoted result "a\"b" becomes a"b, then
            // trimmed. Unquoted results, and the two-character empty string "", pass through
            // unchanged.
            if (res!=null && res.length > 2 && res[0] == '"') {
                ret = res.substring(1, res.length - 1).replace("\\\"", "\"").replace("\\\\", "\\").trim()
            }
            callback(ret, null)
        }
    }
}
