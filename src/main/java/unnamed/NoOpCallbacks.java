/*
 * Abstract ExtensionHost whose registration and setter methods ignore their argument, so it is
 * used only through subclasses that replace these empty bodies.
 */
package unnamed;

public abstract class NoOpCallbacks implements ExtensionHost {
    @Override
    public void setFactory(ExtensionHost.Factory callback) {

    }

    @Override
    public void addHandler(Node callback) {

    }

    @Override
    public void addHandlerWithConfig(Node callback, ListAdapterView config) {

    }

    @Override
    public void addRequestListener(RequestConfig.Builder callback) {

    }

    @Override
    public void addResponseListener(StateEvent.Builder callback) {

    }

    @Override
    public void addCallback(ViewEvent.Builder callback) {

    }

    @Override
    public void setInterceptor(InterceptorConfig.Builder callback) {

    }

    @Override
    public void addConfigListener(ListAdapterView.Builder callback) {

    }

    /**
     * Passes the string back unchanged, so by default no rewriting happens.
     */
    @Override
    public String rewriteUrl(String callback) {
        return callback;
    }
}
