package app.calc;

import app.search.SuggestionManager;

import app.storage.WebViewSettings;

/**
 * Members injected by the app component (AppComponent.injectBrowserService, through Binder): the
 * settings and the suggestion manager that answer queries.
 */
public class BrowserService {
    public WebViewSettings session;
    public SuggestionManager callback;
}
