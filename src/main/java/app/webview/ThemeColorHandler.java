/*
 * Keeps a theme colour per page URL in ColorStore and reports it to the host through
 * ThemeColorListener. On page start a stored colour is reused, or the theme accent stands in. Once
 * progress passes 70 or the page finishes, applyThemeColor stores a transparent placeholder and
 * samples a pixel of the web view 200 ms later, then saves and applies the result. Known app pages
 * get transparent. Listeners hear only about shown views, except from onNavigationEvent, which
 * reports without that check.
 */
package app.webview;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.bookmarks2.UrlHelper;
import app.resources.ids.ColorRes;
import app.storage.WebViewSettings;
import app.webview2.TabWebView;

import apps.InstalledAppChecker;

import com.valmeno.support.utils.ColorUtils;

import java.lang.ref.WeakReference;

import sitedata.ColorStore;

import ui.ThemeDrawables;

import webclient.ChromeEventHandler;

import webview.WebViewUtils;

/**
 * 主题色管理 —— samples, stores and reports the theme colour of each page.
 */
public class ThemeColorHandler extends ChromeEventHandler {

    public final ColorStore colorStore;
    public final WebViewSettings settings;
    public final ThemeColorListener listener;

    public ThemeColorHandler(ColorStore colorStore, WebViewSettings settings, ThemeColorListener listener) {
        this.colorStore = colorStore;
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public void onNavigationEvent(TabWebView webView, int event) {
        // Only events with the lowest bit set are handled
        if (webView == null || (event & 1) != 1)
            return;
        String url = webView.getUrl();
        if (InstalledAppChecker.isKnownApp(InstalledAppChecker.resolveApp(webView.getContext(), url))) {
            listener.onThemeColor(Color.TRANSPARENT);
            return;
        }
        // The accent is passed as getStoredColor's fallback, and a stored transparent value is
        // replaced by the accent on the next line.
        int c = colorStore.getStoredColor(url, ThemeDrawables.getAccentColor(webView.getContext()));
        int titleColor = c != Color.TRANSPARENT ? c : ThemeDrawables.getAccentColor(webView.getContext());
        listener.onThemeColor(titleColor);
    }

    // region Public API

    public final void applyThemeColor(TabWebView webView, String url) {
        if (webView == null || url == null || url.isEmpty())
            return;
        // Disabled or excluded URLs keep whatever colour they already have; nothing is stored or
        // reported for them.
        if (settings.isThemeColorDisabled() || colorStore.isExcluded(url))
            return;
        // View-source pages take the accent colour and are neither sampled nor stored.
        if (UrlHelper.INSTANCE.isViewSource(url)) {
            int themeColor = ThemeDrawables.getAccentColor(webView.getContext());
            webView.setAccentColor(themeColor);
            if (webView.isShown()) {
                listener.onThemeColor(themeColor);
            }
        } else {
            // 采样完成前先存 0
            colorStore.store(url, Color.TRANSPARENT);
            // 延迟 200ms 采样页面颜色
            WeakReference<TabWebView> weakWeb = new WeakReference<>(webView);
            // The delayed task holds the view only weakly. If the view is gone after 200 ms, the
            // sample is dropped and the transparent placeholder stays.
            webView.postDelayed(() -> {
                TabWebView wv = weakWeb.get();
                if (wv == null)
                    return;
                int c = WebViewUtils.sampleViewPixel(wv);
                // A transparent sample is replaced by the ACCENT resource colour before it is
                // stored and applied.
                if (c == Color.TRANSPARENT)
                    c = ColorUtils.getColor(wv.getContext(), ColorRes.ACCENT);
                colorStore.store(url, c);
                wv.setAccentColor(c);
                // 当是当前 WebView 时也更新状态栏
                if (wv.isShown()) {
                    listener.onThemeColor(c);
                }
            }, 200);
        }
    }

    // endregion

    // region ChromeEventHandler

    @Override
    public void onPageFinished(TabWebView webView, String url) {
        // App URLs are never sampled here.
        if (!InstalledAppChecker.isAppUrl(webView.getContext(), url)) {
            applyThemeColor(webView, url);
        }
    }

    @Override
    public void onPageStarted(TabWebView webView, String url, Bitmap bitmap) {
        boolean knownApp = InstalledAppChecker.isKnownApp(InstalledAppChecker.resolveApp(webView.getContext(), url));
        int themeColor;
        if (knownApp) {
            // Known app page: no accent colour
            themeColor = Color.TRANSPARENT;
            webView.setAccentColor(Color.TRANSPARENT);
        } else {
            // Only a non-transparent stored colour is applied to the view. Otherwise the accent is
            // reported, but the view's accent colour is left unchanged.
            int stored = colorStore.getStoredColor(url, Color.TRANSPARENT);
            if (stored != Color.TRANSPARENT) {
                themeColor = stored;
                webView.setAccentColor(stored);
            } else {
                themeColor = ThemeDrawables.getAccentColor(webView.getContext());
            }
        }
        // 仅当是当前显示的 WebView 时通知
        if (webView.isShown()) {
            listener.onThemeColor(themeColor);
        }
    }

    @Override
    public void onProgressChanged(TabWebView webView, int newProgress) {
        // Acts only for progress 71 to 100, and only while the URL has no non-transparent stored
        // colour, so each such update may start another sample until one is saved.
        if (newProgress <= 70 || newProgress > 100)
            return;
        String url = webView.getUrl();
        if (!InstalledAppChecker.isAppUrl(webView.getContext(), url) &&
                colorStore.getStoredColor(url, Color.TRANSPARENT) == Color.TRANSPARENT) {
            applyThemeColor(webView, url);
        }
    }

    // endregion

    /**
     * 回调接口 —— 通知宿主主题色变化。
     */
    public interface ThemeColorListener {

        /**
         * 收到需要更新的主题色。
         *
         * @param color 主题颜色（可能为 {@link Color#TRANSPARENT}）
         */
        void onThemeColor(int color);
    }
}
