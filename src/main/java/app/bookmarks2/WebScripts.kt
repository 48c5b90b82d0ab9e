package app.bookmarks2

import com.valmeno.wormhole.AdMarkingBridge

object WebScripts {
    fun evalScript(webView: WebViewBridge?, script: String?) {
        // A null web view or a null or empty script makes every eval call here a no-op.
        if (webView == null || script.isNullOrEmpty()) return
        webView.evaluateJavaScript(buildElementScript(script))
    }

    fun evalLegacyScript(webView: WebViewBridge?, script: String?) {
        if (webView == null || script.isNullOrEmpty()) return
        webView.evaluateJavaScript(buildBridgeScript(script, AdMarkingBridge.LEGACY))
    }

    fun applyInitScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.disableMarkerScript())
    }

    fun applyStopScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.getMarkerFilterScript())
    }

    fun applyPauseScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.markChildScript())
    }

    fun applyResetScript(webView: WebViewBridge?) {
        if (webView == null) return
        webView.evaluateJavaScript(MarkerScripts.markParentScript())
    }

    /**
     * Same as evalLegacyScript, but the marker-enable script is queued right after the bridge
     * script.
     */
    fun evalLegacyAndReset(webView: WebViewBridge?, script: String?) {
        if (webView == null || script.isNullOrEmpty()) return
        webView.evaluateJavaScript(buildBridgeScript(script, AdMarkingBridge.LEGACY))
        webView.evaluateJavaScript(MarkerScripts.enableMarkerScript())
    }

    // Escapes backslashes, quotes and line breaks so the element can sit inside a JS string literal
    fun buildElementScript(element: String): String {
        // Backslashes are doubled first; otherwise the backslashes added for quotes and line
        // breaks would be doubled too. Example: a"b becomes a\"b.
        return MarkerScripts.markElementScript(
            element.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
        )
    }

    fun buildMarkerPreview(visible: Boolean): String {
        // The && guard keeps this harmless on pages that never define __setMarkerPreview.
        return "window.__setMarkerPreview && window.__setMarkerPreview($visible);"
    }

    fun buildBridgeScript(secret: String, bridge: AdMarkingBridge): String {
        val script = MarkerScripts
        val jsStrings = JsStrings
        return script.buildInitScript(jsStrings.toJsString(bridge.name), jsStrings.toJsString(secret))
    }
}
