package mark.via.browser;

/**
 * Receives the BrowserFragment. Factory creates one from a BrowserCallbacks.
 */
public interface AttachCallback {

    interface Factory {
        AttachCallback create(BrowserCallbacks browserCallbacks);
    }

    void accept(BrowserFragment host);
}
