package app.tab;

import app.webview2.TabWebView;

/**
 * One browser tab: its id, its web view (created when the tab is first shown), and the calls its
 * list makes when it is selected, left, paused, resumed or closed.
 */
public interface Tab {
    int getId();

    TabWebView getWebView();

    String getUrl();

    String getTitle();

    void loadUrl(String url);

    void activate();

    void deactivate();

    void pause();

    void afterPause();

    void resume();

    void afterResume();

    void destroy();
}
