/*
 * Builds a script that posts run-at stages to the native bridge, using the webkit handler when
 * present and window.via otherwise.
 */
package app.bookmarks2

object RunAtScript {

    // Reports document start (1), DOM ready (2) and load (4) to the native bridge.
    fun script(secret: String, view: String): String {
        // A stage the document has already passed is reported at once, and each report is wrapped
        // separately so one failure doesn't skip the others.
        return "(function(){" +
            "\"use strict\";" +
            "function t(t){" +
            "var e=\"$secret\"," +
            "n=JSON.stringify({action:101,runAt:t,from:$view});" +
            "window&&window.webkit?" +
            "webkit.messageHandlers.viaAndroidBridgeMessageHandler.postMessage({key:e,msg:n})" + ":window&&window.via&&window.via.postMessage(e,n)}" +
            "try{t(1)}catch(t){}" +
            "try{\"loading\"===document.readyState?document.addEventListener(\"DOMContentLoaded\",function(){t(2)}):t(2)}catch(t){}" +
            "try{\"complete\"!==document.readyState?window.addEventListener(\"load\",function(){t(4)}):t(4)}catch(t){}" +
            "})();"
    }
}
