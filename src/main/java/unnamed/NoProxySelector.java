/*
 * Routes every URI directly by returning a one-element list holding Proxy.NO_PROXY, rejects a null
 * URI through Exceptions, and ignores connection failures.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class NoProxySelector extends ProxySelector {

    @Override
    public List<Proxy> select(URI u) {
        if (u != null) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        Exceptions.throwIllegalArgument("uri must not be null");
        return null;
    }

    @Override
    public void connectFailed(URI u, SocketAddress sa, IOException ioe) {

    }
}
