/*
 * Adapts per-tab page callbacks from TabWebView into TabUiCallback updates such as the shown
 * URL, progress, site info, history and the active tab. It also saves favicons and icon files on
 * background threads. secureTabs records, per tab id, whether the tab's current URL is an internal
 * page. onUrlChanged and onPageStarted keep that entry current, and onReceivedIcon reads it to
 * decide how to report progress.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.text.TextUtils;

import java.util.HashMap;

import mark.via.browser.FreeSelectController;
import app.util.ThreadUtils;
import app.webview2.TabWebView;

public class TabWebClient extends WebChromeClientAdapter {
    public final FreeSelectController selectController;
    public final LayoutSettings preferences;
    /**
     * Keyed by tab id, with the value from InternalPages.isInternalUrl; entries are overwritten on
     * each URL change and never removed.
     */
    public final HashMap secureTabs = new HashMap();
    public final TabUiCallback uiCallback;

    public interface TabUiCallback {
        void addHistory(String title, String url);

        void clearTabState(int tabId);

        void setActiveTab(TabWebView webView);

        void setProgress(int progress);

        void showUrl(String url);

        void updateSiteInfo(String title, String url, SslCertificate certificate);
    }

    public TabWebClient(LayoutSettings layoutSettings, TabUiCallback tabUiCallback, FreeSelectController freeSelectController) {
        this.preferences = layoutSettings;
        this.uiCallback = tabUiCallback;
        this.selectController = freeSelectController;
    }

    @Override
    public void onUrlChanged(TabWebView trackableWebView, String url) {
        this.selectController.reset(trackableWebView);
        boolean k = InternalPages.isInternalUrl(trackableWebView.getContext(), url);
        this.secureTabs.put(Integer.valueOf(trackableWebView.getTabId()), Boolean.valueOf(k));
    }

    @Override
    public void onPageVisible(TabWebView trackableWebView, String url) {
        // 0 is View.VISIBLE; it undoes the hiding done in onPageStarted.
        trackableWebView.setVisibility(0);
        // "http" also matches https. A white background (-1) is applied only when the white option
        // is on and transparency is off.
        if (url != null && url.startsWith("http") && this.preferences.isWhiteBackgroundEnabled() && !this.preferences.isTransparentBackgroundEnabled()) {
            trackableWebView.setBackgroundColor(-1);
        }
    }

    @Override
    public void onPageStarted(TabWebView trackableWebView, String url, Bitmap bitmap) {
        this.selectController.reset(trackableWebView);
        boolean k = InternalPages.isInternalUrl(trackableWebView.getContext(), url);
        this.secureTabs.put(Integer.valueOf(trackableWebView.getTabId()), Boolean.valueOf(k));
        if (trackableWebView.isShown()) {
            if (!TextUtils.isEmpty(url) && !k && this.preferences.isNightModeEnabled()) {
                // In active night mode the page stays hidden (8, GONE) until onPageVisible, if
                // hide-until-loaded is set and the URL is non-empty and not internal.
                if (this.preferences.isHideUntilLoadedEnabled() && this.preferences.getNightModeState().isActive()) {
                    trackableWebView.setVisibility(8);
                }
            }
            this.uiCallback.showUrl(url);
        }
        // Tab state is cleared only for non-internal pages.
        if (!k) {
            this.uiCallback.clearTabState(trackableWebView.getTabId());
        }
    }

    @Override
    public void onReceivedIcon(TabWebView trackableWebView, int progress) {
        if (!trackableWebView.isShown()) {
            return;
        }
        // The identity check is reliable because Boolean.valueOf returns the shared instances. A
        // tab with no entry (null) or an internal page shows 100.
        if (this.secureTabs.get(Integer.valueOf(trackableWebView.getTabId())) == Boolean.FALSE) {
            this.uiCallback.setProgress(progress);
        } else {
            this.uiCallback.setProgress(100);
        }
    }

    @Override
    public void onPageIconChanged(TabWebView trackableWebView, Bitmap bitmap) {
        // Tab state is cleared even when no bitmap arrives.
        this.uiCallback.clearTabState(trackableWebView.getTabId());
        if (bitmap == null) {
            return;
        }
        Context context = trackableWebView.getContext();
        String url = trackableWebView.getUrl();
        // Context and URL are captured now, so the save targets the page that supplied the icon
        // even if the tab navigates later.
        ThreadUtils.runInBackground(() -> ImageLoader.saveFavicon(context, url, bitmap));
    }

    @Override
    public void onPageFinished(TabWebView webView, String title) {
        String url = webView.getUrl();
        if (webView.isShown()) {
            // Site info reaches the UI only for visible tabs, but history is recorded for every
            // finished page.
            this.uiCallback.updateSiteInfo(title, url, webView.getCertificate());
        }
        this.uiCallback.addHistory(title, url);
        this.uiCallback.clearTabState(webView.getTabId());
    }

    @Override
    public void onPageHistoryChanged(TabWebView trackableWebView, String resourceUrl, boolean flag) {
        // Resources whose URL contains favicon.ico are skipped, and so are pages on file URLs.
        if (resourceUrl.contains("favicon.ico")) {
            return;
        }
        UrlHelper urlHelperInstance = UrlHelper.INSTANCE;
        String url = trackableWebView.getUrl();
        if (!urlHelperInstance.isFileUrl(url)) {
            String iconDirectory = IconCache.getIconDirectory(trackableWebView.getContext());
            ThreadUtils.runInBackground(() -> IconCache.downloadIconFile(iconDirectory, resourceUrl, url));
        }
    }

    @Override
    public void onPageLoadProgress(TabWebView webView, int flags) {
        // Bit 1 marks the tab as becoming active. Bit 8 set means tab state is kept. Example:
        // flags 1 clears and activates; flags 9 activates without clearing.
        boolean active = (flags & 1) == 1;
        if (webView == null) {
            if (active) {
                this.uiCallback.setActiveTab((TabWebView) null);
                return;
            }
            return;
        }
        if ((flags & 8) == 0) {
            this.uiCallback.clearTabState(webView.getTabId());
        }
        if (active) {
            this.uiCallback.setActiveTab(webView);
            String url = webView.getUrl();
            String title = webView.getTitle();
            SslCertificate certificate = webView.getCertificate();
            boolean internal = InternalPages.isInternalUrl(webView.getContext(), url);
            this.uiCallback.showUrl(url);
            // Internal pages always report 100 instead of the live progress.
            this.uiCallback.setProgress(internal ? 100 : webView.getProgress());
            if (!TextUtils.isEmpty(title)) {
                this.uiCallback.updateSiteInfo(title, url, certificate);
                return;
            }
            // With no title, a non-internal page uses its non-empty URL as the title; internal
            // pages and empty URLs get no site info.
            if (!internal) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                this.uiCallback.updateSiteInfo(url, url, certificate);
            }
        }
    }
}
