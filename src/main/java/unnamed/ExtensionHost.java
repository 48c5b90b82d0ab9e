/*
 * Defines the registration surface that extensions use to install a factory, interceptors,
 * listeners, handlers and callbacks, and to rewrite URLs.
 */
package unnamed;

public interface ExtensionHost {
    void setFactory(Factory factory);

    void setInterceptor(Interceptor.Builder builder);

    void addRequestListener(RequestListener.Builder builder);

    void addConfigListener(ConfigListener.Factory factory);

    void addResponseListener(ResponseListener.Listener listener);

    void addHandler(Node handler);

    /**
     * Registers a handler together with a config object, as a variant of addHandler.
     */
    void addHandlerWithConfig(Node handlerFunc, ListAdapterView config);

    void addCallback(ListAdapterView.Listener callback);

    String rewriteUrl(String origUrl);

    /**
     * Creates an ExtensionHost for one extension point type, which is passed as its Class.
     */
    interface Factory {
        ExtensionHost create(Class extPointType);
    }
}
