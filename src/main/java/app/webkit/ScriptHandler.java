/*
 * Adapts a boundary ScriptHandler to androidx.webkit.ScriptHandler and forwards remove() to it.
 */
package app.webkit;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

public class ScriptHandler implements androidx.webkit.ScriptHandler {
    public final ScriptHandlerBoundaryInterface handler;

    public ScriptHandler(ScriptHandlerBoundaryInterface handler) {
        this.handler = handler;
    }

    /**
     * Casts the handler to the boundary interface and returns a new wrapper on each call, with no
     * peer lookup like the one JsReplyProxyAdapter uses.
     */
    public static ScriptHandler fromInvocationHandler(InvocationHandler invocationHandler) {
        ScriptHandlerBoundaryInterface adapter = org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.castToSuppLibClass(ScriptHandlerBoundaryInterface.class, invocationHandler);
        return new ScriptHandler(adapter);
    }

    @Override
    public void remove() {
        handler.remove();
    }
}
