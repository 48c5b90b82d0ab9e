/*
 * Injects a ProxyManager by writing the fragment's proxyManager field directly.
 */
package app.ui;

import app.proxy.ProxyManager;

public abstract class PresenterBinder {

    public static void setPresenter(ProxyFragment fragment, ProxyManager manager) {
        fragment.proxyManager = manager;
    }
}
