package mark.via.browser;

import app.storage.WebViewSettings;

public abstract class PresenterWiring {
    /**
     * These setters assign BrowserUi fields directly, with no checks.
     */
    public static void setTabs(BrowserUi target, WebViewSettings tabs) {
        target.tabs = tabs;
    }

    public static void setPresenter(BrowserUi target, BrowserTab presenter) {
        target.presenter = presenter;
    }
}
