/*
 * Sends JavaScript snippets built by MarkerScripts to a WebViewBridge without a callback. Every
 * entry point returns without effect on a null bridge, and those that take a script also skip null
 * or empty text. The build helpers only return strings, so callers can embed or evaluate them on
 * their own.
 */
package app.bookmarks2

import com.valmeno.wormhole.AdMarkingBridge

object WebScripts {
    fun evalScript(webView: WebViewBridge?, script: String?) {
        if (webView == null || script.isNullOrEmpty()) return
        webView.evaluateJavaScript(buildElementScript(script), null)
    }

    fun evalLegacyScript(webView: WebViewBridge?, script: String?) {
        if (webView == null || script.isNullOrEmpty()) return
        webView.evaluateJavaScript(buildBridgeScript(script, AdMarkingBridge.LEGACY), null)
    }

    fun applyInitScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.disableMarkerScript(), null)
    }

    fun applyStopScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.getMarkerFilterScript(), null)
    }

    fun applyPauseScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.markChildScript(), null)
    }

    fun applyResetScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.markParentScript(), null)
    }

    fun evalLegacyAndReset(webView: WebViewBridge?, script: String?) {
        if (webView == null || script.isNullOrEmpty()) return
        // Sends the bridge setup first, then enables the marker script.
        webView.evaluateJavaScript(buildBridgeScript(script, AdMarkingBridge.LEGACY), null)
        webView.evaluateJavaScript(MarkerScripts.enableMarkerScript(), null)
    }

    // The hiding rule for the element; hideElementScript escapes it for its JS string literal
    fun buildElementScript(element: String): String {
        return MarkerScripts.hideElementScript(element)
    }

    fun buildMarkerPreview(visible: Boolean): String {
        // The && guard makes the snippet do nothing on a page that has not defined
        // __setMarkerPreview; visible is inlined as the literal true or false.
        return "window.__setMarkerPreview && window.__setMarkerPreview($visible);"
    }

    /**
     * The bridge's name and the secret both pass through JsStrings.quote before being placed into
     * the init script, so neither is inserted raw.
     */
    fun buildBridgeScript(secret: String, bridge: AdMarkingBridge): String {
        val script = MarkerScripts
        val jsStrings = JsStrings
        return script.buildInitScript(jsStrings.quote(bridge.name), jsStrings.quote(secret))
    }
}
