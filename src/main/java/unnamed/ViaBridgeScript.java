/*
 * Builds a self-invoking JavaScript snippet that posts an action-101 JSON message, with its key,
 * through the WebKit message handler or else window.via, at three load stages.
 */
package unnamed;

public final class ViaBridgeScript {
    public static final ViaBridgeScript INSTANCE = new ViaBridgeScript();

    /**
     * runAt is 1 at once, 2 after DOMContentLoaded and 4 after load; key is placed inside quotes,
     * while from is inserted raw as a JavaScript expression.
     */
    public final String buildScript(String key, String from) {
        return "(function(){\"use strict\";function t(t){var e=\"" + key + "\",n=" +
                "JSON.stringify({action:101,runAt:t,from:" + from + "});window&&window.webkit?" +
                "webkit.messageHandlers.viaAndroidBridgeMessageHandler.postMessage({key:e,msg:n}):" +
                "window&&window.via&&window.via.postMessage(e,n)}try{t(1)}catch(t){}try{\"loading\"" +
                "===document.readyState?document.addEventListener(\"DOMContentLoaded\",function(){t(2)" +
                "}):t(2)}catch(t){}try{\"complete\"!==document.readyState?window.addEventListener(\"load" +
                "\",function(){t(4)}):t(4)}catch(t){}})();";
    }
}
