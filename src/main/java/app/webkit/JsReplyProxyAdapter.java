/*
 * Adapts a boundary JsReplyProxy to androidx JavaScriptReplyProxy. Both operations check their
 * WebView feature first and throw the unsupported-operation error when it is missing.
 * executeJavaScript wraps the caller's receiver in a boundary callback that reports results and
 * failures back to it.
 */
package app.webkit;

import androidx.webkit.JavaScriptExecutionException;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.ExecuteJavaScriptCallbackBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public class JsReplyProxyAdapter extends androidx.webkit.JavaScriptReplyProxy {
    public final JsReplyProxyBoundaryInterface proxy;

    public JsReplyProxyAdapter(JsReplyProxyBoundaryInterface proxy) {
        this.proxy = proxy;
    }

    @Override
    public void executeJavaScript(String script, androidx.webkit.WebViewOutcomeReceiver callback) {
        if (!WebViewFeatures.JS_EXECUTION.isSupportedByWebView()) {
            throw WebViewFeatures.unsupportedOperation();
        } else {
            // A null receiver is passed on as a null handler, so no outcome is reported to anyone.
            proxy.executeJavaScript(script, callback
                    == null ? null :
                    org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(
                            new ExecuteJavaScriptCallbackBoundaryInterface() {
                                @Override
                                public void onFailure(int errCode, String errMessage) {
                                    int errorCode = convertErrorCode(errCode);
                                    // Each failure becomes a JavaScriptExecutionException carrying
                                    // the converted code and the WebView's message.
                                    JavaScriptExecutionException executionException = new JavaScriptExecutionException(errorCode, errMessage);
                                    callback.onError(executionException);
                                }

                                @Override
                                public void onSuccess(String successValue) {
                                    callback.onResult(successValue);
                                }
                            })
            );
        }
    }

    // Code 1 is kept, every other code becomes 0
    public final int convertErrorCode(int errCode) {
        switch (errCode) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Casts the handler to the boundary interface, then obtains the adapter through that object's
     * getOrCreatePeer. It supplies a factory that wraps the same boundary object and casts the
     * result to this class.
     */
    public static JsReplyProxyAdapter fromInvocationHandler(InvocationHandler invocationHandler) {
        JsReplyProxyBoundaryInterface adapter;
        adapter = (JsReplyProxyBoundaryInterface) org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.castToSuppLibClass(JsReplyProxyBoundaryInterface.class, invocationHandler);
        return (JsReplyProxyAdapter) adapter.getOrCreatePeer(() -> new JsReplyProxyAdapter(adapter));
    }

    @Override
    public void postMessage(String message) {
        if (WebViewFeatures.POST_MESSAGE.isSupportedByWebView()) {
            proxy.postMessage(message);
        } else {
            throw WebViewFeatures.unsupportedOperation();
        }
    }
}
