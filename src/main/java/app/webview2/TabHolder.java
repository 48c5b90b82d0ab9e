/*
 * Keeps one tab's web view either live or parked as a Bundle, so the view can be destroyed to free
 * memory and rebuilt later at the same page and scroll position. getOrCreateWebView asks the Host
 * for a blank view and feeds it the saved Bundle through restoreWebView. saveWebViewState and
 * saveAndDestroy go the other way, writing history, URL and packed scroll offsets into that same
 * Bundle. The state field serves both directions and is cleared before each save.
 */
package app.webview2;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;

import java.lang.ref.WeakReference;
import webview.WebViewUtils;

public class TabHolder {

    /**
     * Supplies blank views and is told the URL a view was restored to, or null when there was
     * nothing to restore.
     */
    public interface Host {
        TabWebView getWebView();
        void onRestored(TabWebView webView, String url);
    }

    public final int tabId;
    public final Host host;

    public TabWebView webView;
    public Bundle state = new Bundle();
    public long lastUsed = 0;

    public TabHolder(int tabId, Host host) {
        this.tabId = tabId;
        this.host = host;
    }

    public TabWebView getOrCreateWebView() {
        if (webView != null) {
            return webView;
        }
        // The field is set before restoring because restoreWebView returns early when it is null.
        webView = createWebView();
        webView.setId(tabId);
        restoreWebView();
        return webView;
    }

    public final TabWebView createWebView() {
        return host.getWebView();
    }

    public final void destroyWebView() {
        if (webView == null) {
            return;
        }
        WebViewUtils.destroy(webView);
        webView = null;
    }

    public TabWebView peekWebView() {
        return webView;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public Bundle getState() {
        if (webView != null) {
            saveWebViewState();
        }
        return state;
    }

    /**
     * A parked tab still reports its page through the URL kept by the last save.
     */
    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        if (state != null) {
            return state.getString("url", null);
        }
        return null;
    }

    public boolean isReleased() {
        return webView == null;
    }

    public void release() {
        destroyWebView();
    }

    public void saveAndDestroy() {
        if (webView == null) {
            return;
        }
        // The save must come first, since destroyWebView nulls the field and saveWebViewState
        // would then do nothing.
        saveWebViewState();
        destroyWebView();
    }

    public final void restoreWebView() {
        if (webView == null) {
            return;
        }
        // An empty Bundle means there is no history to restore, so the host is told null.
        if (state.isEmpty()) {
            host.onRestored(webView, null);
            return;
        }
        final WebBackForwardList history = webView.restoreState(state);
        String url = history == null || history.getCurrentItem() == null ? null : history.getCurrentItem().getUrl();
        boolean fallback = false;
        // When restoreState yields no current page, the plain saved URL is loaded instead, and
        // fallback notes that a fresh load was started.
        if (url == null || url.isEmpty()) {
            url = state.getString("url");
            if (url != null && !url.isEmpty()) {
                fallback = true;
            }
        }
        host.onRestored(webView, url);
        if (fallback) {
            webView.loadUrl(url);
        }
        final long scroll = state.getLong("scroll", 0);
        if (scroll != 0) {
            final WeakReference<TabWebView> webViewRef = new WeakReference<>(webView);
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View webView = webViewRef.get();
                    // Scrolls only while the page is still near its top (scrollY at most 1000), so
                    // a user who already scrolled is not jumped back.
                    if (webView != null && webView.getScrollY() <= 1000) {
                        // low 32 bits hold x, high 32 bits hold y
                        webView.scrollTo((int) scroll, (int) (scroll >>> 32));
                    }
                }
            }, fallback ? 500 : 100);
        }
    }

    public final void saveWebViewState() {
        if (webView == null) {
            return;
        }
        state.clear();
        webView.saveState(state);
        String url = webView.getUrl();
        if (url != null && !url.isEmpty()) {
            state.putString("url", url);
        }
        // Example: scrollX 0 and scrollY 500 give 500 << 32, which restore reads back as x 0 and y
        // 500. A zero value is not stored, so restore skips scrolling.
        long scroll = ((long)webView.getScrollY() << 32) | webView.getScrollX();
        if (scroll != 0) {
            state.putLong("scroll", scroll);
        }
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setState(Bundle state) {
        // Dropping the live view means the next getOrCreateWebView rebuilds it from this Bundle.
        this.state = state;
        destroyWebView();
    }

}
