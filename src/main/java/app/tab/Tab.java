package app.tab;

import android.graphics.Bitmap;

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

    /**
     * The page's icon; null before the page gave one.
     */
    Bitmap getIcon();

    /**
     * True while the tab is the selected one.
     */
    boolean isActive();

    void loadUrl(String url);

    void activate();

    void deactivate();

    void pause();

    void afterPause();

    void resume();

    void afterResume();

    void destroy();
}
