/*
 * Wraps an InvocationHandler in a dynamic proxy that implements WebMessagePortBoundaryInterface,
 * so calls on that interface are dispatched to the handler.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;

public class WebMessagePortAdapter extends MessagePortBase {
    public WebMessagePortBoundaryInterface boundaryInterface;

    public WebMessagePortAdapter(InvocationHandler invocationHandler) {
        // The proxy is built once, in the constructor, and kept in a public field for callers to
        // use.
        boundaryInterface = (WebMessagePortBoundaryInterface) Adapters.createProxy(WebMessagePortBoundaryInterface.class, invocationHandler);
    }
}
