/*
 * Static helpers that assign a WebViewSettings session and a SuggestionManager callback directly
 * onto a BrowserService's fields.
 */
package app.calc;

import app.search.SuggestionManager;

import app.storage.WebViewSettings;

public abstract class Binder {

    public static void setSession(BrowserService response, WebViewSettings session) {
        response.session = session;
    }

    public static void setCallback(BrowserService response, SuggestionManager callback) {
        response.callback = callback;
    }
}
