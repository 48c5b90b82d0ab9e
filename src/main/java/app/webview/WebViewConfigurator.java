/*
 * Configures each tab's WebView and decides how its navigations proceed. onCloseRequested does the
 * setup that doesn't depend on the page: listeners, JavaScript bridges, selection menu and
 * WebAuthn. Each load passes through onUrlLoad, which applies app-wide settings and then the
 * target site's profile from ItemStore; the TAG_USER_AGENT tag records which profile is in place,
 * so repeat loads skip it. The TAG_RELOAD tag marks a view for special handling:
 * onNavigationRequest answers false while it is set, onNavigationAction may restart the load, and
 * onLoadUrlAction clears it.
 */
package app.webview;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.bookmarks2.UrlHelper;
import app.bridge.ColorResolver;
import apps.InstalledAppChecker;
import webclient.ChromeEventHandler;
import webclient.NavigationRequest;
import app.di.AppAccessor;
import logging.Logger;
import app.action.ActionItem;
import app.resources.ids.DimenRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.store2.ItemStore;
import app.galvobex.GalvoBex;
import app.util.ClearHelper;
import app.util.DefaultSettings;
import app.util.LayoutUtils;
import app.util.UserAgentUtils;
import app.util.ViewStyles;
import app.webkit.FeatureSupport;
import androidx.webkit.UserAgentMetadata;
import androidx.webkit.WebSettingsCompat;
import app.webview2.TabWebView;
import app.xhr.CancellableTask;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import webview.WebViewUtils;

public class WebViewConfigurator extends ChromeEventHandler {
    /**
     * View tag keys: TAG_USER_AGENT holds the profile last applied (a hostname, the default tag,
     * or "f" for file URLs).
     */
    public static final int TAG_RELOAD = IdRes.tag_reload;
    public static final int TAG_USER_AGENT = IdRes.tag_user_agent;
    public static final int MENU_ID_WEB_SEARCH;
    public static final int MENU_ID_SHARE;
    public static final int MENU_ID_OTHER;
    public final ItemStore itemStore;
    public final WebViewSettings settings;
    public final WebViewActionCallback callback;

    static {
        // Generated once when the class loads, so every WebView configured here uses the same menu
        // ids.
        MENU_ID_WEB_SEARCH = ViewUtils.generateId();
        MENU_ID_SHARE = ViewUtils.generateId();
        MENU_ID_OTHER = ViewUtils.generateId();
    }

    public WebViewConfigurator(ItemStore itemStore, WebViewSettings settings, WebViewActionCallback callback) {
        this.itemStore = itemStore;
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public void onUrlLoad(TabWebView view, String url) {
        // Order matters: applyGlobalSettings sets cookie acceptance from the global flag and
        // applyUserAgentSettings then overrides it for sites with their own entry; swapped, the
        // global value would win.
        applyGlobalSettings(view);
        applyUserAgentSettings(view, url);
    }

    @Override
    public void onCloseRequested(final TabWebView webView) {
        // Shared WebViewUtils setup runs first; the lines after it then set media autoplay without
        // a user gesture, overscroll, autofill and scrollbar size on this view.
        WebViewUtils.configureWebView(webView);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        ViewStyles.disableOverScroll(webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }

        webView.setScrollBarSize(ActivityUtils.getDimenPixels(webView.getContext(), DimenRes.scrollbar_size));
        // Downloads, long clicks and touches are forwarded to the callback along with the view.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                callback.onDownload(webView, url, userAgent, contentDisposition, mimeType, contentLength));
        webView.setOnLongClickListener(v -> {
            if (callback != null) {
                return callback.onLongClick();
            }
            return false;
        });
        webView.setOnTouchListener((v, event) -> {
            if (callback != null) {
                return callback.onTouch(v, event);
            }
            return false;
        });

        // These three names are removed from the page's JavaScript scope before the app's own
        // objects are added, which pages reach as window.via and window.via_gm.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(callback.createJsBridge(), "via");
        webView.addJavascriptInterface(callback.createMediaHandler(webView), "via_gm");

        List<ActionItem> actionItems = new ArrayList<>();
        String webSearch = "Web search";
        // The label comes from the string "websearch" in the session store's package, then in the
        // android framework package; the literal stays only when both lookups give 0 or the
        // package name is null.
        String packageName = AppAccessor.getSessionStore().getPackageName();
        if (packageName != null) {
            int resId = webView.getContext().getResources().getIdentifier("websearch", "string", packageName);
            if (resId <= 0) {
                resId = webView.getContext().getResources().getIdentifier("websearch", "string", "android");
            }
            if (resId > 0) {
                webSearch = webView.getContext().getString(resId);
            }
        }

        actionItems.add(new ActionItem(0, webSearch, 1));
        actionItems.add(new ActionItem(0, webView.getContext().getString(ResourceIds.action_item_label), 1));
        actionItems.add(new ActionItem(MENU_ID_WEB_SEARCH, webView.getContext().getString(ResourceIds.web_search_label)));
        actionItems.add(new ActionItem(MENU_ID_SHARE, webView.getContext().getString(ResourceIds.share_label)));

        webView.setActionItems(actionItems);
        webView.setOnActionItemClickListener(callback::onActionItemClicked);
        ViewStyles.applyFastScroll(webView);
        applyWebAuthSettings(webView.getSettings());
    }

    @Override
    public boolean onNavigationRequest(TabWebView webView, NavigationRequest request) {
        String url = request.getUrl();
        boolean isHistoryNavigation = request.isHistoryNavigation();
        // A null URL skips the tag and app checks below: a history navigation gives false, any
        // other gives the negation of shouldBlockUrl(null).
        if (url == null) {
            return !isHistoryNavigation && !shouldBlockUrl(url);
        }
        // While TAG_RELOAD is set the answer is false for every non-null URL; onNavigationAction
        // and onLoadUrlAction act on and clear the tag.
        if (webView.getTag(TAG_RELOAD) != null) {
            return false;
        }

        // Starts true for a new navigation and false for a history one; history navigations that
        // pass the app checks always end with false.
        boolean forceAllow = !isHistoryNavigation;
        String currentUrl = webView.getUrl();
        // Moving between an installed-app URL and a regular one answers true in either direction;
        // staying among installed-app URLs answers false.
        boolean isApp = InstalledAppChecker.isInstalledAppUrl(webView.getContext(), url);
        boolean wasApp = InstalledAppChecker.isInstalledAppUrl(webView.getContext(), currentUrl);
        if (isApp != wasApp) {
            return true;
        }
        if (isApp) {
            return false;
        }
        if (!isHistoryNavigation) {
            int hashIndex = url.lastIndexOf('#');
            int curHashIndex = (currentUrl == null) ? -1 : currentUrl.lastIndexOf('#');
            // Only the fragment differs: stay in the same document
            if (currentUrl != null && (hashIndex >= 0 || curHashIndex >= 0)) {
                if (hashIndex < 0) {
                    hashIndex = url.length();
                }
                if (curHashIndex < 0) {
                    curHashIndex = currentUrl.length();
                }
                if (hashIndex == curHashIndex && url.regionMatches(0, currentUrl, 0, hashIndex)) {
                    forceAllow = false;
                }
            }
            // If the target is flagged by shouldBlockUrl the answer stays true; otherwise it
            // follows shouldBlockUrl for the current page.
            if (forceAllow && !shouldBlockUrl(url)) {
                forceAllow = shouldBlockUrl(currentUrl);
            }
            // A true answer turns false when ClearHelper whitelists the current page.
            if (forceAllow && ClearHelper.isWhitelisted(currentUrl)) {
                return false;
            }
        }
        return forceAllow;
    }

    public final void applyWebAuthSettings(WebSettings webSettings) {
        // Below Android N nothing is set; where the WEB_AUTHENTICATION feature is missing, only a
        // log line is written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (FeatureSupport.isSupported("WEB_AUTHENTICATION")) {
            WebSettingsCompat.setWebAuthenticationSupport(webSettings, WebSettingsCompat.WEB_AUTHENTICATION_SUPPORT_FOR_BROWSER);
        } else {
            Logger.info("Web Auth is disabled");
        }
    }

    public final boolean shouldBlockUrl(String url) {
        // A site entry with isJavascriptEnabled and hasAutoplay decides alone through
        // autoplayOr(true). Any other host, including one with no entry, gives true only when the
        // global blocking flag is on and ClearHelper.isAllowed accepts the authority.
        String authority = UrlHelper.INSTANCE.getAuthority(url);
        GalvoBex item = itemStore.get(authority);
        if (item != null && item.isJavascriptEnabled() && item.hasAutoplay()) {
            return item.autoplayOr(true);
        }
        return settings.getWebFlags().isBlockingEnabled() && ClearHelper.isAllowed(authority);
    }

    public final void applyGlobalSettings(final TabWebView webView) {
        WebSettings webSettings = webView.getSettings();
        WebSettingsFlags webFlags = settings.getWebFlags();

        // Dark rendering needs Android Q and both night mode and the dark theme. Algorithmic
        // darkening is preferred; where only the older force-dark setting exists, it gets 2 (on)
        // or 0 (off).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean forceDark = (settings.isNightMode() && settings.isThemeDark());
            if (FeatureSupport.isSupported("ALGORITHMIC_DARKENING")) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, forceDark);
            } else if (FeatureSupport.isSupported("FORCE_DARK")) {
                WebSettingsCompat.setForceDark(webSettings, forceDark ? 2 : 0);
            }
        }

        webSettings.setSupportMultipleWindows(webFlags.supportsMultipleWindows());
        webSettings.setGeolocationEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT.
        webSettings.setCacheMode(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any Throwable from the Safe Browsing call is logged and the remaining settings still
            // apply.
            try {
                webSettings.setSafeBrowsingEnabled(!webFlags.isSafeBrowsingDisabled());
            } catch (Throwable th) {
                Logger.error(th);
            }
        }
        // Bits 1, 2 and 4 of the view's flags follow Do Not Track, data saving and Global Privacy
        // Control. Each is set or cleared on every call, so turning a setting off takes effect.
        // One exception ends the block silently: a failure at bit 1 leaves the later bits and the
        // Accept-Language locales as they were.
        try {
            if (webFlags.isDntEnabled()) {
                webView.addFlags(1);
            } else {
                webView.removeFlags(1);
            }
            if (webFlags.isDataSaving()) {
                webView.addFlags(2);
            } else {
                webView.removeFlags(2);
            }
            if (webFlags.isGpcEnabled()) {
                webView.addFlags(4);
            } else {
                webView.removeFlags(4);
            }
            if (settings.useAcceptLanguage()) {
                webView.setAcceptLanguageLocales(DefaultSettings.getAcceptLanguageLocales());
            } else {
                webView.setAcceptLanguageLocales(null);
            }
        } catch (Exception ignored) {
        }
        boolean cookiesEnabled = webFlags.isCookiesEnabled();
        CookieManager.getInstance().setAcceptCookie(cookiesEnabled);
        // Third-party cookies need cookies on at all plus the third-party flag; the call exists
        // from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
                    cookiesEnabled && webFlags.isThirdPartyCookies());
        }
        // A process-wide static switch, so the flag read by the latest load applies to every
        // WebView.
        WebView.setWebContentsDebuggingEnabled(webFlags.isDebuggingEnabled());
    }

    public final void applyUserAgentSettings(TabWebView view, String url) {
        // Three profiles are keyed in this tag: a site with an enabled entry (its hostname), the
        // default profile (settings.getDefaultTag()) and file URLs ("f"). When the tag already
        // names the wanted profile the method returns early and leaves the background colour too.
        // A site's cookie choice still applies on every load, because it is set before that check.
        String currentTag = (String) view.getTag(TAG_USER_AGENT);
        WebSettings webSettings = view.getSettings();
        WebSettingsFlags webFlags = settings.getWebFlags();
        if (url == null || !UrlHelper.INSTANCE.isFileUrl(url)) {
            String hostname = UrlHelper.INSTANCE.getAuthority(url);
            GalvoBex item = itemStore.get(hostname);
            if (hostname.length() > 0 && item != null && item.isJavascriptEnabled()) {
                // The site's cookies choice (bit 16), over the global one set for every load.
                CookieManager.getInstance().setAcceptCookie(item.locationOr(webFlags.isCookiesEnabled()));
                if (hostname.equals(currentTag)) {
                    return;
                }
                String versionName = settings.getBrowserVersion();
                // A user-agent choice of -1000 keeps the global preset and user agent, and only
                // then can pluginsEnabled be true; any other choice uses the site's own id and
                // effectiveUserAgent.
                boolean pluginsEnabled = (item.pluginsOr(webFlags.isScriptsEnabled())) && item.getUserAgentChoice() == -1000;
                webSettings.setUserAgentString(UserAgentUtils.resolveUserAgent(
                        item.getUserAgentChoice() == -1000 ? settings.getDefaultPresetId() : item.getUserAgentChoice(),
                        item.getUserAgentChoice() == -1000 ? settings.getUserAgent(null) : item.effectiveUserAgent(null),
                        versionName, pluginsEnabled, settings.getDeviceClass(), settings.getPlatformName(),
                        LayoutUtils.isTablet));
                applyUserAgentMetadata(webSettings);
                // JavaScript follows the site's cookiesOr value with the global JavaScript flag as
                // fallback; images, network image blocking and text zoom fall back to global
                // values the same way.
                webSettings.setJavaScriptEnabled(item.cookiesOr(webFlags.isJavascriptAllowed()));
                boolean imagesEnabled = item.imagesOr(webFlags.isImagesEnabled());
                webSettings.setLoadsImagesAutomatically(imagesEnabled);
                webSettings.setBlockNetworkImage(!imagesEnabled);
                webSettings.setTextZoom(item.textSizeOr(settings.getTextSize()));
                // Recorded after the settings, so the next load on this host returns at the
                // hostname check.
                view.setTag(TAG_USER_AGENT, hostname);
            } else {
                if (settings.getDefaultTag().equals(currentTag)) {
                    return;
                }
                webSettings.setUserAgentString(settings.getDefaultUserAgent());
                applyUserAgentMetadata(webSettings);
                webSettings.setJavaScriptEnabled(webFlags.isJavascriptAllowed());
                webSettings.setLoadsImagesAutomatically(webFlags.isImagesEnabled());
                webSettings.setBlockNetworkImage(!webFlags.isImagesEnabled());
                webSettings.setTextZoom(settings.getTextSize());
                view.setTag(TAG_USER_AGENT, settings.getDefaultTag());
            }
            // Web pages get black behind them in night mode when it is automatic or forced, white
            // otherwise.
            boolean nightMode = settings.isNightMode() && (settings.isNightModeAuto() || settings.isNightModeForced());
            view.setBackgroundColor(nightMode ? 0xFF000000 : 0xFFFFFFFF);
            return;
        }
        // File URLs get a transparent background, images and JavaScript on, the default user agent
        // and text zoom 100, whatever the site or global flags say.
        if ("f".equals(currentTag)) {
            return;
        }
        view.setBackgroundColor(0);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(settings.getDefaultUserAgent());
        applyUserAgentMetadata(webSettings);
        webSettings.setTextZoom(100);
        view.setTag(TAG_USER_AGENT, "f");
    }

    // Aligns the client hints with a non-Android user agent string
    public final void applyUserAgentMetadata(WebSettings webSettings) {
        // Skipped below N, when the metadata feature is missing, and for a blank user agent or one
        // containing "Android"; in those cases the WebView's own hints stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (webSettings == null || !FeatureSupport.isSupported("USER_AGENT_METADATA")) {
            return;
        }
        String uaString = webSettings.getUserAgentString();
        if (uaString == null || uaString.isEmpty() || uaString.contains("Android")) {
            return;
        }
        try {
            UserAgentMetadata metadata = WebSettingsCompat.getUserAgentMetadata(webSettings);
            String platform = null;
            boolean mobile = false;
            String formFactor = null;
            String platformVersion = "Unknown";
            // The first match in this order picks platform, form factor and mobile flag. A user
            // agent with "Windows NT" gives "Windows", "Desktop" and not mobile; one matching none
            // gives "Unknown" with no form factor. Only "iPhone" sets mobile.
            if (uaString.contains("Windows")) {
                platformVersion = "Windows";
                formFactor = "Desktop";
            } else if (uaString.contains("iPhone")) {
                mobile = true;
                platformVersion = "iOS";
                formFactor = "Mobile";
            } else if (uaString.contains("iPad")) {
                platformVersion = "iOS";
                formFactor = "Tablet";
            } else if (uaString.contains("Macintosh")) {
                platformVersion = "macOS";
                formFactor = "Desktop";
            } else if (uaString.contains("Linux")) {
                platformVersion = "Linux";
                formFactor = "Desktop";
            }
            // The brand list keeps every entry except those whose name contains "Android".
            List<UserAgentMetadata.BrandVersion> brands = new ArrayList<>();
            for (UserAgentMetadata.BrandVersion brand : metadata.getBrandVersionList()) {
                if (!brand.getBrand().contains("Android")) {
                    brands.add(brand);
                }
            }
            String fullVersion = metadata.getFullVersion();
            if (fullVersion != null) {
                String trimmedVersion = fullVersion.trim();
                platform = trimmedVersion.isEmpty() ? null : trimmedVersion;
            }
            UserAgentMetadata.Builder builder = new UserAgentMetadata.Builder(metadata);
            builder.setPlatform(platformVersion);
            builder.setPlatformVersion(platform);
            builder.setMobile(mobile);
            builder.setBrandVersionList(brands);
            // Form factors are set only when a platform matched and the WebView reports the
            // form-factor feature.
            if (formFactor != null && FeatureSupport.isSupported("USER_AGENT_METADATA_FORM_FACTORS")) {
                builder.setFormFactors(Collections.singletonList(formFactor));
            }
            WebSettingsCompat.setUserAgentMetadata(webSettings, builder.build());
        } catch (UnsupportedOperationException e) {
            Logger.warn(e, "WebView does not support updating user-agent metadata");
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }

    @Override
    public boolean onConsoleLog(String message, int lineNumber, String sourceId) {
        return true;
    }

    @Override
    public boolean onNavigationAction(TabWebView view, NavigationRequest request) {
        String requestUrl = request.getUrl();
        // Only with TAG_RELOAD set and an HTTP-scheme target, as UrlHelper judges it, does a site
        // entry matter. A usable entry clears the tag, and 20 ms later on the view's thread
        // loading stops, onUrlLoad applies that site's settings and the URL loads again; true is
        // returned. An unusable or missing entry gives false. Every other case goes to
        // handleExternalUrl.
        if (view != null && view.getTag(TAG_RELOAD) != null) {
            if (UrlHelper.INSTANCE.isHttpScheme(requestUrl)) {
                String host = UrlHelper.INSTANCE.getHostname(requestUrl);
                GalvoBex item = itemStore.get(host);
                if (item != null && (item.isUsable())) {
                    // Cleared before the load is posted, so the navigation that load starts
                    // doesn't come through this branch again.
                    view.setTag(TAG_RELOAD, null);
                    view.postDelayed(() -> {
                        view.stopLoading();
                        onUrlLoad(view, requestUrl);
                        view.setReferer(view.getReferer());
                        view.loadUrl(requestUrl);
                    }, 20L);
                    return true;
                }
                return false;
            }
        }
        return callback.handleExternalUrl(view, requestUrl);
    }

    @Override
    public void onLoadUrlAction(TabWebView webView, NavigationRequest request) {
        String url = request.getUrl();
        // The reload tag is cleared on every load action; a reload or a new navigation applies
        // settings for the target URL.
        boolean reloading = webView.getTag(TAG_RELOAD) != null;
        webView.setTag(TAG_RELOAD, null);
        if (reloading || !request.isHistoryNavigation()) {
            onUrlLoad(webView, url);
            return;
        }
        String currentUrl = webView.getUrl();

        GalvoBex currentItem = itemStore.get(UrlHelper.INSTANCE.getAuthority(currentUrl));
        GalvoBex newItem = itemStore.get(UrlHelper.INSTANCE.getAuthority(url));
        // A history navigation from a site with an enabled entry, and with a custom user agent
        // (choice not -1000) or pluginsOr(false) true, to a target without an enabled entry
        // applies the current URL's profile instead, so the view keeps that site's settings.
        if (currentItem != null && currentItem.isJavascriptEnabled()
                && (newItem == null || !newItem.isJavascriptEnabled())
                && (currentItem.getUserAgentChoice() != -1000 || currentItem.pluginsOr(false))) {
            url = currentUrl;
        }
        onUrlLoad(webView, url);
    }

    @Override
    public boolean onReceivedError(TabWebView view, int errorCode, String description, String failingUrl) {
        // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME. Such a URL goes to handleExternalUrl,
        // whose answer is ignored, and true is returned; every other code gives false.
        if (errorCode == -10) {
            callback.handleExternalUrl(view, failingUrl);
            return true;
        }
        return false;
    }

    /**
     * Supplies what the setup needs from the host: both JavaScript bridge objects, menu, touch,
     * long-click and download handling, and handleExternalUrl for URLs passed on by
     * onNavigationAction and onReceivedError.
     */
    public interface WebViewActionCallback {
        ColorResolver createJsBridge();
        CancellableTask createMediaHandler(WebView view);
        void onActionItemClicked(ActionItem item, String url);
        boolean onLongClick();
        boolean onTouch(View v, MotionEvent event);
        void onDownload(TabWebView view, String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
        boolean handleExternalUrl(TabWebView view, String url);
    }
}
