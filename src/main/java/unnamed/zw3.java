/*
 * Wraps a WebViewProviderBoundaryInterface and forwards every call to it unchanged apart from type
 * adaptation. Script-adding methods wrap the delegate's returned object through
 * ScriptHandle.create. Listener methods wrap the sw3.a listener in a MessageListenerAdapter and
 * pass it through Adapters.createListener.
 */
package unnamed;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public class zw3 {
    public final WebViewProviderBoundaryInterface mDelegate;

    public zw3(WebViewProviderBoundaryInterface delegate) {
        mDelegate = delegate;
    }

    public ScriptHandle addDocumentStartScript(String script, String[] allowedOriginRules) {
        return ScriptHandle.create(mDelegate.addDocumentStartJavaScript(script, allowedOriginRules));
    }

    public void removeWebMessageListener(String jsObjectName) {
        mDelegate.removeWebMessageListener(jsObjectName);
    }

    public void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, sw3.a listener) {
        // A new adapter is built on every call, so listeners are removed by jsObjectName rather
        // than by listener identity.
        mDelegate.addWebMessageListener(jsObjectName, allowedOriginRules, Adapters.createListener(new MessageListenerAdapter(listener)));

    }

    public ScriptHandle addEventScript(String script, int jsWorldId, String[] eventTypes, String allowedOriginRule) {
        // The delegate takes eventTypes before jsWorldId, which is the reverse of this method's
        // parameter order.
        return ScriptHandle.create(mDelegate.addJavaScriptOnEvent(script, eventTypes, jsWorldId, allowedOriginRule));

    }

    public int getJavaScriptWorld(String feature) {
        return mDelegate.getJavaScriptWorld(feature);
    }

    public void removeWebMessageListenerWithOrigin(String jsObjectName, String allowedOriginRule) {
        mDelegate.removeWebMessageListener(jsObjectName, allowedOriginRule);
    }

    public void addWebMessageListenerWithOrigin(String jsObjectName, String[] allowedOriginRules, String allowedOriginRule, sw3.a listener) {
        mDelegate.addWebMessageListener(jsObjectName, allowedOriginRules, Adapters.createListener(new MessageListenerAdapter(listener)), allowedOriginRule);

    }

}
