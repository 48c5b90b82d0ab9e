package mark.via.browser;

import app.storage.WebViewSettings;

public abstract class PresenterWiring {
    /**
     * These setters assign BrowserFragment fields directly, with no checks.
     */
    public static void setTabs(BrowserFragment target, WebViewSettings tabs) {
        target.tabs = tabs;
    }

    public static void setPresenter(BrowserFragment target, BrowserTab presenter) {
        target.presenter = presenter;
    }
}
