/*
 * Keeps the browser UI in step with a tab WebView's page lifecycle. It pushes URL, title,
 * certificate and progress to a TabPageCallback, marks tabs changed, and saves favicons and touch
 * icons on background threads. pageFlags records per tab id whether the current URL is an
 * installed-app URL: onUrlLoad and onPageStarted write it and onProgressChanged reads it.
 * Night-mode settings decide whether a page is hidden while it loads; onPageFinished makes it
 * visible again.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.view.View;

import app.bookmarks2.UrlHelper;
import apps.InstalledAppChecker;
import webclient.ChromeEventHandler;
import app.storage.WebViewSettings;
import app.util.FaviconUtils;
import app.util.IconCache;
import app.util.ThreadUtils;
import app.webview2.TabWebView;

import java.util.HashMap;

import mark.via.browser.FreeSelectController;

public class TabPageListener extends ChromeEventHandler {
    public final WebViewSettings settings;
    public final TabPageCallback callback;
    public final FreeSelectController selectController;
    /**
     * Tab id to whether its latest URL is an installed-app URL; read by onProgressChanged.
     */
    public final HashMap<Integer, Boolean> pageFlags = new HashMap<>();

    public TabPageListener(WebViewSettings settings, TabPageCallback callback,
                           FreeSelectController selectController) {
        this.settings = settings;
        this.callback = callback;
        this.selectController = selectController;
    }

    @Override
    public void onUrlLoad(final TabWebView view, final String url) {
        // The free-select controller lets go of the view before each new load; onPageStarted does
        // the same.
        selectController.onWebViewDetached(view);
        boolean installedAppUrl = InstalledAppChecker.isInstalledAppUrl(view.getContext(), url);
        pageFlags.put(view.getTabId(), installedAppUrl);
    }

    @Override
    public void onNavigationEvent(final TabWebView view, int flags) {
        // Bit 0 marks user input; a null view with user input clears the active tab and nothing
        // else happens.
        boolean isUserInput = (flags & 1) == 1;
        if (view == null) {
            if (isUserInput) {
                callback.setActiveTab(null);
            }
            return;
        }
        // Any navigation with a view marks its tab changed, but only user input makes it active
        // and refreshes URL, progress and page info.
        callback.onTabChanged(view.getTabId());
        if (isUserInput) {
            callback.setActiveTab(view);
            String url = view.getUrl();
            String title = view.getTitle();
            SslCertificate certificate = view.getCertificate();
            boolean installedAppUrl = InstalledAppChecker.isInstalledAppUrl(view.getContext(), url);
            callback.setUrl(url);
            // Installed-app pages always show as fully loaded.
            callback.setProgress(installedAppUrl ? 100 : view.getProgress());
            // The title is preferred; without one the URL stands in as title, except for
            // installed-app URLs, which then leave the page info as it was.
            if (!TextUtils.isEmpty(title)) {
                callback.setPageInfo(title, url, certificate);
            } else if (!installedAppUrl && !TextUtils.isEmpty(url)) {
                callback.setPageInfo(url, url, certificate);
            }
        }
    }

    @Override
    public void onPageFinished(final TabWebView view, String url) {
        // Undoes the GONE set in onPageStarted; this runs for every URL, hidden or not.
        view.setVisibility(View.VISIBLE);
        if (url != null && url.startsWith("http")) {
            // Forced night mode that isn't automatic gets a white background on web pages once
            // they finish.
            if (settings.isNightModeForced() && !settings.isNightModeAuto()) {
                view.setBackgroundColor(0xFFFFFFFF);
            }
        }
    }

    @Override
    public void onPageStarted(final TabWebView view, String url, Bitmap favicon) {
        selectController.onWebViewDetached(view);
        boolean installedAppUrl = InstalledAppChecker.isInstalledAppUrl(view.getContext(), url);
        pageFlags.put(view.getTabId(), installedAppUrl);
        // Only the visible tab is hidden or updates the URL bar; background tabs still record
        // their flag.
        if (view.isShown()) {
            if (!TextUtils.isEmpty(url) && !installedAppUrl) {
                // Hiding needs night mode, hide-content and globally allowed JavaScript all on.
                if (settings.isNightMode() && settings.isHideContent() && settings.getWebFlags().isJavascriptAllowed()) {
                    view.setVisibility(View.GONE);
                }
            }
            callback.setUrl(url);
        }
        if (!installedAppUrl) {
            callback.onTabChanged(view.getTabId());
        }
    }

    @Override
    public void onProgressChanged(final TabWebView view, int newProgress) {
        if (!view.isShown()) {
            return;
        }
        // A tab with no entry gives null and so shows 100. The identity test with Boolean.FALSE
        // works because put autoboxes through Boolean.valueOf, which returns the shared instances.
        Boolean installedAppUrl = pageFlags.get(view.getTabId());
        if (installedAppUrl == Boolean.FALSE) {
            callback.setProgress(newProgress);
        } else {
            callback.setProgress(100);
        }
    }

    @Override
    public void onReceivedIcon(TabWebView view, final Bitmap icon) {
        // The tab is marked changed even when no icon arrived.
        callback.onTabChanged(view.getTabId());
        if (icon == null) {
            return;
        }
        final Context context = view.getContext();
        // Read here before the background save, so the save uses the URL the view had when the
        // icon was received.
        final String url = view.getUrl();
        ThreadUtils.execute(() -> FaviconUtils.saveFavicon(context, url, icon));
    }

    @Override
    public void onReceivedTitle(TabWebView view, String title) {
        String url = view.getUrl();
        if (view.isShown()) {
            SslCertificate certificate = view.getCertificate();
            callback.setPageInfo(title, url, certificate);
        }
        callback.saveTitle(title, url);
        callback.onTabChanged(view.getTabId());
    }

    @Override
    public void onReceivedTouchIconUrl(TabWebView view, final String url, boolean precomposed) {
        // Icons whose URL contains "favicon.ico" and pages loaded from file URLs are skipped; the
        // page URL is passed as referer for the download.
        if (url.contains("favicon.ico")) {
            return;
        }
        final String referer = view.getUrl();
        if (UrlHelper.INSTANCE.isFileUrl(referer)) {
            return;
        }
        final String cacheDir = IconCache.iconDirectory(view.getContext());
        ThreadUtils.execute(() -> IconCache.downloadIcon(cacheDir, url, referer));
    }

    public interface TabPageCallback {
        void saveTitle(String title, String url);
        void onTabChanged(int tabId);
        void setProgress(int progress);
        void setUrl(String url);
        void setPageInfo(String title, String url, SslCertificate certificate);
        void setActiveTab(TabWebView view);
    }
}
