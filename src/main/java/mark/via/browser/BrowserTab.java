package mark.via.browser;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.action.ActionItem;
import app.bookmarks2.UrlHelper;
import app.bridge.ColorResolver;
import app.resources.ids.ResourceIds;
import app.ui2.EventObserver;
import app.util.IntentUtils;
import app.webview.AuthRequestHandler;
import app.webview.FullscreenHandler;
import app.webview.JsDialogChromeClient;
import app.webview.PermissionChromeClient;
import app.webview.SslErrorInterceptor;
import app.webview.TabPageListener;
import app.webview.ThemeColorHandler;
import app.webview.UploadChooser;
import app.webview.WebViewConfigurator;
import app.webview.WindowEventChromeClient;
import app.webview2.TabWebView;
import app.xhr.CancellableTask;
import sitedata.ColorStore;

import app.bookmark3.BookmarkRepository;
import app.restore.TabStore;
import app.search.SuggestionManager;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store2.ItemStore;
import app.webview.ResourceInterceptClient;

import contentfilter.ContentFilter;

import sync.SyncStore;

/**
 * The browser screen's presenter as the app component builds it per screen (PresenterFactory):
 * the screen's callbacks with the app-wide stores the screen works with. It answers its tabs'
 * requests through the content filter (ResourceInterceptClient asks it).
 */
public class BrowserTab implements ResourceInterceptClient.ResourceInterceptCallback,
        WebViewConfigurator.WebViewActionCallback, ThemeColorHandler.ThemeColorListener,
        PermissionChromeClient.PermissionRequester, UploadChooser.ChooserLauncher, AuthRequestHandler.CredentialSaver,
        ColorResolver.MessageListener, FullscreenHandler.FullscreenHost, WindowEventChromeClient.WindowCallback,
        TabPageListener.TabPageCallback, ReadModeController.ReadModeCallback {
    public final BrowserCallbacks view;
    public final WebViewSettings settings;
    public final DataStore dataStore;
    public final ItemStore siteConfigs;
    public final ContentFilter contentFilter;
    public final SyncStore syncStore;
    public final BookmarkRepository bookmarks;
    public final SuggestionManager suggestions;
    public final TabStore closedTabs;
    /**
     * Whether the blocker answered a request of the page on screen.
     */
    public boolean adBlocked;
    /**
     * The key the app's page scripts send with each message (ColorResolver checks it).
     */
    public final String secret = Long.toHexString(new SecureRandom().nextLong());
    public BrowserFragment fragment;
    /**
     * The colour the page asks for (its theme colour), for the screen's bars.
     */
    public int themeColor;
    public ActivityResultLauncher<Intent> chooserLauncher;
    public ActivityResultLauncher<String[]> permissionLauncher;
    public EventObserver chooserCallback;
    public EventObserver permissionCallback;
    public FreeSelectController freeSelect;
    public DownloadController downloads;
    public ReadModeController readMode;
    public ReadAloudController readAloud;
    public PageImageActions imageActions;
    public PassController passwords;
    /**
     * Marking an element to hide: whether the page's marker runs, and the rule of the element
     * marked last (its host and CSS selector, as the page reports them).
     */
    public boolean marking;
    public String markerHost;
    public String markerFilter;
    /**
     * Where the last touch of a page went down (on the screen), for the menus a long press opens.
     */
    public int touchX;
    public int touchY;
    /**
     * Whether the page on screen has an article for reader mode (ReadModeController tells).
     */
    public boolean readerAvailable;
    /**
     * What the page on screen shows: its tab's view, URL, title and certificate (TabPageListener
     * reports them as the page loads).
     */
    public TabWebView activeTab;
    public String pageUrl;
    public String pageTitle;
    public SslCertificate pageCertificate;

    public BrowserTab(BrowserCallbacks view, WebViewSettings settings, DataStore dataStore, ItemStore siteConfigs,
                      ContentFilter contentFilter, SyncStore syncStore, BookmarkRepository bookmarks,
                      SuggestionManager suggestions, TabStore closedTabs) {
        this.view = view;
        this.settings = settings;
        this.dataStore = dataStore;
        this.siteConfigs = siteConfigs;
        this.contentFilter = contentFilter;
        this.syncStore = syncStore;
        this.bookmarks = bookmarks;
        this.suggestions = suggestions;
        this.closedTabs = closedTabs;
    }

    @Override // app.webview.ResourceInterceptClient.ResourceInterceptCallback
    public WebResourceResponse interceptResourceRequest(WebResourceRequest request, String url, String baseUrl) {
        // A page's site with its own ad-block choice (bit 1024 set: ads off) decides for its requests.
        boolean block = settings.getWebFlags().isBlockingEnabled();
        app.galvobex.GalvoBex site = siteConfigs.get(UrlHelper.INSTANCE.getAuthority(baseUrl));
        if (site != null && site.isJavascriptEnabled()) block = site.getAdBlock(block);
        return block ? contentFilter.interceptRequest(request, url, baseUrl) : null;
    }

    @Override // app.webview.ResourceInterceptClient.ResourceInterceptCallback
    public void onAdBlockStateChanged(boolean isAdBlockEnabled) {
        adBlocked = isAdBlockEnabled;
    }
    /**
     * Puts the page clients on the screen's tabs, as each tab's web view is made: the web view's
     * settings and bridges (WebViewConfigurator), JS dialogs, camera, microphone and location
     * prompts, the page's address, title, icon and progress, SSL errors, the theme colour, the upload chooser, HTTP authentication, full-screen
     * video and the windows a page opens or closes.
     */
    public void attach(BrowserFragment fragment) {
        this.fragment = fragment;
        chooserLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            EventObserver callback = chooserCallback;
            chooserCallback = null;
            if (callback != null) {
                callback.onChanged(result);
            }
        });
        permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            EventObserver callback = permissionCallback;
            permissionCallback = null;
            if (callback != null) {
                callback.onChanged(result);
            }
        });
        freeSelect = new FreeSelectController(fragment);
        readMode = new ReadModeController(fragment, settings, this::getCurrentWebView, this);
        readAloud = new ReadAloudController(fragment, settings);
        passwords = new PassController(fragment, this::getCurrentWebView);
        imageActions = new PageImageActions(fragment, this, settings, () -> fragment.tabController.getCurrent(), () -> secret);
        // The downloads list is the menu's downloads item.
        downloads = new DownloadController(fragment, settings, secret, this::getCurrentWebView, () -> fragment.runMenuItem(6));
        fragment.getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
                downloads.destroy();
            }
        });
        app.tabs2.TabController tabs = fragment.tabController;
        tabs.setOptions(new TabPageListener(settings, this, freeSelect));
        tabs.setOptions(new WebViewConfigurator(siteConfigs, settings, this));
        tabs.setOptions(new JsDialogChromeClient());
        tabs.setOptions(new PermissionChromeClient(fragment.requireContext(), siteConfigs, settings, this));
        tabs.setOptions(new SslErrorInterceptor(settings));
        tabs.setOptions(new ThemeColorHandler(new ColorStore(), settings, this));
        tabs.setOptions(new UploadChooser(fragment.requireContext(), this));
        tabs.setOptions(new AuthRequestHandler(fragment, this));
        tabs.setOptions(new FullscreenHandler(fragment.requireActivity(), settings, this));
        tabs.setOptions(new WindowEventChromeClient(this));
        // A user script link (*.user.js) offers to install the script.
        tabs.setOptions(new app.webview.ScriptInstallHandler(new app.webview.ScriptInstallHandler.PageLoadListener() {
            @Override
            public void onUserScriptUrl(String url) {
                new app.util.BookmarkDialogPresenter(fragment).fetchAndShow(url);
            }

            @Override
            public void onScriptPage(WebView webView) {
            }

            @Override
            public void onNormalPage(WebView webView) {
            }
        }));
        tabs.setOptions(new webclient.ChromeEventHandler() {
            @Override
            public void onCloseRequested(TabWebView webView) {
                installFrameScripts(webView);
            }

            @Override
            public void onPageStarted(TabWebView webView, String url, android.graphics.Bitmap favicon) {
                // A new page starts outside reader mode.
                if (webView.isShown()) {
                    settings.setMenuItemActive(16, false);
                }
                // Where frame scripts don't run, the page reports its run-at stages on "via".
                if (!FrameScriptHost.supportsScriptInjection()) {
                    webView.evaluateJavascript(app.bookmarks2.RunAtScript.INSTANCE.script(secret, String.valueOf(webView.getId())), null);
                }
            }

            @Override
            public void onPageFinished(TabWebView webView, String url) {
                // The blobs the page makes are kept for their downloads (BlobScripts).
                webView.evaluateJavascript(TextHelper.formatPlainText(webView.getContext(), secret), null);
                // The page's links with a download attribute report their clicks (action 104).
                webView.evaluateJavascript(PageScripts.getDownloadInterceptScript(webView.getContext(), secret), null);
                // A page that was in reader mode before it loaded again goes back into it.
                readMode.onPageLoaded(webView);
                // The home page's search box posts its words on "via" under the name __VIA_SECRET__.
                if (url != null && url.equals("file://" + app.homepage.HomepageBuilder.homepageFile(webView.getContext()).getAbsolutePath())) {
                    webView.evaluateJavascript("window.__VIA_SECRET__=" + app.bookmarks2.JsStrings.INSTANCE.quote(secret), null);
                }
            }
        });
    }

    @Override // app.webview.WebViewConfigurator.WebViewActionCallback
    public ColorResolver createJsBridge() {
        return new ColorResolver(secret, this);
    }

    @Override // app.webview.WebViewConfigurator.WebViewActionCallback
    public CancellableTask createMediaHandler(WebView view) {
        return new CancellableTask(view);
    }

    /**
     * The text selection's items: search the selected text (in a new tab) or share it.
     */
    @Override // app.webview.WebViewConfigurator.WebViewActionCallback
    public void onActionItemClicked(ActionItem item, String text) {
        if (item.getId() == WebViewConfigurator.MENU_ID_WEB_SEARCH) {
            fragment.openUrl(UrlHelper.INSTANCE.sanitizeUrl(text, settings.getSearchUrl()), true);
        } else if (item.getId() == WebViewConfigurator.MENU_ID_SHARE) {
            IntentUtils.shareText(fragment.requireContext(), text);
        }
    }

    /**
     * A long press on an image of the page offers what PageImageActions does with it; other long
     * presses are left to the web view.
     */
    @Override // app.webview.WebViewConfigurator.WebViewActionCallback
    public boolean onLongClick() {
        TabWebView webView = getCurrentWebView();
        WebView.HitTestResult hit = webView == null ? null : webView.getHitTestResult();
        if (hit == null || hit.getExtra() == null
                || (hit.getType() != WebView.HitTestResult.IMAGE_TYPE && hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        showImageMenu(hit.getExtra());
        return true;
    }

    public void showImageMenu(String imageUrl) {
        android.content.Context context = fragment.requireContext();
        int[] labels = {ResourceIds.action_open, ResourceIds.saveImage, ResourceIds.share, ResourceIds.copy,
                ResourceIds.scan_qr_code, ResourceIds.search_by_image};
        List<app.ui.choice.DialogBuilder.ListItem> items = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            items.add(new app.ui.choice.DialogBuilder.ListItem(i + 1, context.getString(labels[i])));
        }
        int x = touchX;
        int y = touchY;
        app.ui.choice.DialogBuilder.create(context).setItems(items, (parent, view, position, id) -> {
            switch ((int) id) {
                case 1:
                    fragment.openUrl(imageUrl, true);
                    break;
                case 2:
                    imageActions.saveImageWithPermission(imageUrl);
                    break;
                case 3: // PageImageActions' action 1 shares the image
                    imageActions.openImage(imageUrl);
                    break;
                case 4:
                    imageActions.copyImageToClipboard(imageUrl);
                    break;
                case 5:
                    imageActions.scanQrCode(imageUrl);
                    break;
                default:
                    imageActions.showSearchByImageMenu(imageUrl, x, y);
                    break;
            }
        }).showAt(x, y);
    }

    @Override // app.webview.WebViewConfigurator.WebViewActionCallback
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getRawX();
            touchY = (int) event.getRawY();
        }
        return freeSelect.onTouchIntercept(v, event);
    }

    /**
     * Whether the app's page scripts may run on the page: a web page or local file, with
     * JavaScript on in the tab.
     */
    public boolean canInjectScript(String url) {
        TabWebView webView = getCurrentWebView();
        return webView != null && webView.getSettings().getJavaScriptEnabled()
                && (UrlHelper.INSTANCE.isHttpScheme(url) || UrlHelper.INSTANCE.isFileUrl(url));
    }

    public void openUrl(String url, boolean newTab) {
        fragment.openUrl(url, newTab);
    }

    @Override // app.webview.WebViewConfigurator.WebViewActionCallback
    public void onDownload(TabWebView view, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        downloads.onDownloadStart(view, url, userAgent, contentDisposition, mimeType, contentLength);
    }

    /**
     * A link another app handles (intent:, market:, tel: ...) opens that app; web, file and the
     * page's own URLs stay in the tab.
     */
    @Override // app.webview.WebViewConfigurator.WebViewActionCallback
    public boolean handleExternalUrl(TabWebView view, String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        String host = "via".equals(scheme) ? Uri.parse(url).getHost() : null;
        if ("search".equals(host) || "bookmarks".equals(host)) {
            // The home page's search box and logo: the app's v://search and v://bookmarks pages.
            return fragment.openInternalUrl("v" + url.substring(scheme.length()));
        }
        if (scheme == null || scheme.matches("(?i)https?|about|data|blob|javascript|file|content")) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return IntentUtils.startActivitySafely(view.getContext(), intent);
        } catch (java.net.URISyntaxException e) {
            return false;
        }
    }

    @Override // app.webview.ThemeColorHandler.ThemeColorListener
    public void onThemeColor(int color) {
        themeColor = color;
        // The top bar shows the window's colour: the page's, or the default (0) where theme colours are off.
        if (fragment != null && fragment.backgroundLayout != null) {
            fragment.backgroundLayout.setWindowBackgroundColor(settings.isThemeColorDisabled() ? 0 : color, false);
        }
    }

    @Override // app.webview.PermissionChromeClient.PermissionRequester
    public void requestPermissions(String[] androidPermissions, PermissionChromeClient.PermissionCallback callback) {
        permissionCallback = value -> {
            List<String> granted = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : ((Map<String, Boolean>) value).entrySet()) {
                if (entry.getValue()) {
                    granted.add(entry.getKey());
                }
            }
            callback.onResult(granted.toArray(new String[0]), false);
        };
        permissionLauncher.launch(androidPermissions);
    }

    @Override // app.webview.UploadChooser.ChooserLauncher
    public void launch(Intent intent, EventObserver callback) {
        chooserCallback = callback;
        chooserLauncher.launch(intent);
    }

    /**
     * The camera permission for a photo upload; the callback gets whether it was granted.
     */
    @Override // app.webview.UploadChooser.ChooserLauncher
    public void cancel(EventObserver callback) {
        permissionCallback = value -> callback.onChanged(Boolean.TRUE.equals(((Map<?, ?>) value).get(android.Manifest.permission.CAMERA)));
        permissionLauncher.launch(new String[]{android.Manifest.permission.CAMERA});
    }

    /**
     * A login the user gave a site's HTTP authentication: offered to the password store (save,
     * update the stored one, or never for this site).
     */
    @Override // app.webview.AuthRequestHandler.CredentialSaver
    public void save(String url, String username, String password) {
        passwords.autoFillCredentials(url, username, password);
    }

    /**
     * A message of the app's page scripts (window.via.postMessage), by its action.
     */
    @Override // app.bridge.ColorResolver.MessageListener
    public void onMessage(JSONObject message) {
        switch (message.optInt("action")) {
            case 102: // the element the user marked
                if (marking) {
                    markerHost = message.optString("host");
                    markerFilter = message.optString("filter");
                }
                break;
            case 103: // the marked element, when the marking is done
                if (marking && !message.optString("filter").isEmpty()) {
                    confirmHideRule(message.optString("host"), message.optString("filter"));
                }
                break;
            case 111: // the free selection's page script: whether text is selected now
                freeSelect.onSelectionStateChanged(message.optInt("from"), message.optString("token"),
                        message.optBoolean("selected"));
                break;
            case 119: // an image the page fetched for PageImageActions, as a data URL
                imageActions.handleImageUrl(message.optString("url"), message.optString("data"));
                break;
            case 101: // a page's run-at stage (RunAtScript), where frame scripts don't run
                TabWebView page = fragment.tabController.findTabView(message.optInt("from"));
                if (page != null) {
                    runUserScripts(page.getUrl(), message.optInt("runAt"), code -> page.evaluateJavascript(code, null));
                }
                break;
            case 104: // a link with a download attribute: its URL and the name the page gives
                downloads.enqueue(message.optString("url"), message.optString("name"), null, -1, null,
                        activeTab == null ? null : activeTab.getUrl());
                break;
            case 106: // the home page's search box: its words so far, answered with suggestions
                // 15: the cached entries, typed words, bookmarks and visited pages (SearchProvider)
                org.json.JSONArray shown = new org.json.JSONArray();
                for (Object item : suggestions.loadSuggestions(message.optString("text"), 15)) {
                    shown.put(((app.search.SearchSuggestion) item).getDisplayTitle());
                }
                TabWebView home = getCurrentWebView();
                if (home != null) {
                    home.evaluateJavascript("OpenSuggestion.pushSuggestions(" + shown + ")", null);
                }
                break;
            case app.bookmarks2.BlobTransfer.ACTION: // a blob download's upload script: begin, chunks, finish
                downloads.onBlobMessage(message);
                break;
            default:
                break;
        }
    }
    @Override // app.webview.FullscreenHandler.FullscreenHost
    public TabWebView getCurrentWebView() {
        app.tab.Tab current = fragment.tabController.getCurrent();
        return current == null ? null : current.getWebView();
    }

    @Override // app.webview.FullscreenHandler.FullscreenHost
    public boolean isPrivate() {
        return settings.getWebFlags().isIncognitoMode();
    }

    /**
     * A full-screen video hides the system bars; they come back with the page.
     */
    @Override // app.webview.FullscreenHandler.FullscreenHost
    public void setFullscreenMode(boolean fullscreen) {
        android.view.Window window = fragment.requireActivity().getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (fullscreen) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * A window the page opens is a new tab after the current one, its web view handed to the page.
     */
    @Override // app.webview.WindowEventChromeClient.WindowCallback
    public void onCreateWindowRequested(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        app.tab.Tab tab = fragment.tabController.insertTab(null, fragment.tabController.getCurrentIndex() + 1, true);
        if (tab == null || tab.getWebView() == null) {
            return;
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(tab.getWebView());
        resultMsg.sendToTarget();
    }

    @Override // app.webview.WindowEventChromeClient.WindowCallback
    public void onCloseWindowRequested(TabWebView view) {
        int index = fragment.tabController.indexOfId(view.getTabId());
        if (index >= 0) {
            fragment.closeTab(index);
        }
    }
    /**
     * A page that gave its title is a visit: the screen keeps it in the history.
     */
    @Override // app.webview.TabPageListener.TabPageCallback
    public void saveTitle(String title, String url) {
        if (fragment != null) {
            fragment.saveTitle(title, url);
        }
    }

    /**
     * The tab's row in the screen's tab strip shows its new title and icon.
     */
    @Override // app.webview.TabPageListener.TabPageCallback
    public void onTabChanged(int tabId) {
        if (fragment != null) {
            fragment.onTabChanged(tabId);
        }
    }

    @Override // app.webview.TabPageListener.TabPageCallback
    public void setProgress(int progress) {
        view.setProgress(progress);
    }

    @Override // app.webview.TabPageListener.TabPageCallback
    public void setUrl(String url) {
        pageUrl = url;
        if (fragment != null) {
            fragment.setUrl(url);
        }
    }

    @Override // app.webview.TabPageListener.TabPageCallback
    public void setPageInfo(String title, String url, SslCertificate certificate) {
        pageTitle = title;
        pageUrl = url;
        pageCertificate = certificate;
        if (fragment != null) {
            fragment.setPageInfo(title, url, certificate);
        }
    }

    @Override // app.webview.TabPageListener.TabPageCallback
    public void setActiveTab(TabWebView view) {
        activeTab = view;
    }
    /**
     * The reader's background colour stands for the page's theme colour while it shows.
     */
    @Override // mark.via.browser.ReadModeController.ReadModeCallback
    public void onColorApplied(int color, boolean readModeEnabled) {
        onThemeColor(color);
        settings.setMenuItemActive(16, readModeEnabled); // the menu's reader mode check
    }

    @Override // mark.via.browser.ReadModeController.ReadModeCallback
    public void onModeChanged(boolean readModeEnabled) {
        readerAvailable = readModeEnabled;
    }
    /**
     * Reads the page on screen aloud; its player control floats over the screen's view.
     */
    public void readAloud() {
        TabWebView webView = getCurrentWebView();
        if (webView == null || !(fragment.getView() instanceof android.view.ViewGroup)) {
            return;
        }
        readAloud.attachContainer((android.view.ViewGroup) fragment.getView());
        readAloud.startReadAloud(webView);
    }
    /**
     * Opens the QR code scanner over the screen; the text it reads opens in a new tab (a web
     * address as it is, other text as a search).
     */
    public void scanQrCode() {
        androidx.fragment.app.FragmentManager manager = fragment.getParentFragmentManager();
        manager.setFragmentResultListener("qrcode", fragment, (key, result) -> {
            manager.clearFragmentResultListener("qrcode");
            String text = result.getString("qrcode");
            if (text != null && !text.isEmpty()) {
                fragment.openUrl(UrlHelper.INSTANCE.sanitizeUrl(text, settings.getSearchUrl()), true);
            }
        });
        com.valmeno.support.utils.FragmentUtils.show(fragment, app.qrscan.QrScanFragment.class, null);
    }
    /**
     * The menu's "mark ads": the first time the page's marker starts (a tap marks an element,
     * highlighted); the next time the marked element is offered as a hiding rule.
     */
    public void markElements() {
        TabWebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }
        if (FrameScriptHost.supportsScriptInjection()) {
            // The marker runs in each frame (MarkerController); the second time its element is
            // offered as the rule.
            MarkerController marker = MarkerController.forView(webView);
            if (marker.listener == null) {
                marker.start(new MarkerController.MarkerListener() {
                    @Override
                    public void onFilterChanged(String filter) {
                        markerFilter = filter;
                    }

                    @Override
                    public void onFilterCleared(String uiHost, String hostFilter) {
                        contentFilter.addCustomRule(uiHost + "##" + hostFilter);
                        markerFilter = null;
                    }
                });
            } else {
                marker.showFilterDialog();
            }
            return;
        }
        app.bookmarks2.WebViewScriptRunner runner = new app.bookmarks2.WebViewScriptRunner(webView);
        if (!marking) {
            marking = true;
            markerFilter = null;
            app.bookmarks2.WebScripts.INSTANCE.evalLegacyAndReset(runner, secret);
        } else {
            app.bookmarks2.WebScripts.INSTANCE.applyStopScript(runner);
        }
    }

    /**
     * The marked element's rule (host##selector) goes to the content filter, so the element is
     * hidden on the page now and each time it loads; cancel keeps marking.
     */
    public void confirmHideRule(String host, String filter) {
        TabWebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }
        android.content.Context context = fragment.requireContext();
        app.ui.choice.DialogBuilder.create(context)
                .setTitleRes(ResourceIds.markerDialogTitle)
                .setMessageText(context.getString(ResourceIds.markerDialogMessage) + '(' + filter + ')')
                .setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                    app.bookmarks2.WebViewScriptRunner runner = new app.bookmarks2.WebViewScriptRunner(webView);
                    contentFilter.addCustomRule(host + "##" + filter);
                    app.bookmarks2.WebScripts.INSTANCE.evalScript(runner, filter);
                    app.bookmarks2.WebScripts.INSTANCE.applyInitScript(runner);
                    marking = false;
                    markerFilter = null;
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }
    /**
     * Where the web view runs scripts in a page's frames (androidx.webkit's document-start scripts
     * and message listeners), the app's frame scripts go into every page and frame as it starts:
     * the frames channel (ScriptBuilder) and the video reports (VideoScripts). Their messages come
     * back on the "via2" object to onFrameMessage.
     */
    public void installFrameScripts(TabWebView webView) {
        if (!FrameScriptHost.supportsScriptInjection()) {
            return;
        }
        android.content.Context context = webView.getContext();
        String script = ScriptBuilder.buildInjectedScript(context, secret, !FrameScriptHost.supportsFrameWorld())
                + VideoScripts.getVideoBridgeScript(context, secret)
                + TextHelper.formatPlainText(context, secret)
                + app.bookmarks2.MarkerScripts.INSTANCE.buildInitScript(app.bookmarks2.JsStrings.INSTANCE.quote("FRAME"),
                        app.bookmarks2.JsStrings.INSTANCE.quote(secret));
        FrameScriptHost.execute(webView, script, "via2", java.util.Collections.singleton("*"), secret,
                (view, message, sourceOrigin, isMainFrame, replyProxy) -> onFrameMessage(view, message.getData(), sourceOrigin, replyProxy));
    }

    /**
     * A message of a page's frame (its frame number is 0 for the page itself): the frames' own
     * bookkeeping (101 ready, 113 gone, 120 a script's answer), then the page features by action;
     * the rest is what the "via" object gets too.
     */
    public void onFrameMessage(WebView view, String data, Uri sourceOrigin, androidx.webkit.JavaScriptReplyProxy replyProxy) {
        JSONObject message;
        try {
            message = new JSONObject(data == null ? "" : data);
        } catch (org.json.JSONException e) {
            return;
        }
        if (!secret.equals(message.optString("secret"))) {
            return;
        }
        FrameScriptHost host = FrameScriptHost.of(view);
        int action = message.optInt("action");
        if (action == 120) {
            removeFrames(view, host.handleResponse(replyProxy, message));
            return;
        }
        FrameScriptHost.Frame frame = host.getOrCreateFrame(replyProxy, sourceOrigin, message.optInt("frame"));
        switch (action) {
            case 101:
                removeFrames(view, host.collectFrames(frame, message.optBoolean("evalBlocked")));
                MarkerController.forView(view).addFrame(frame);
                runUserScripts(message.optString("url"), message.optInt("runAt"), frame::evaluate);
                break;
            case 113:
                removeFrames(view, host.detachFrame(frame));
                break;
            case 112: // a blob URL the frame made or revoked (BlobScripts' intercept script)
                host.updateRegistration(frame, message.optString("url"), message.optBoolean("remove"));
                break;
            case 116:
                WebVideoController.of(view).update(frame, message);
                break;
            case 102: // the marked element, and the marked element when marking is done
            case 103:
                MarkerController.forView(view).onFilterReceived(frame, message);
                break;
            case 109:
            case 110:
                passwords.handleScriptAction(message, frame);
                break;
            default:
                onMessage(message);
                break;
        }
    }

    /**
     * The user scripts whose rules fit a page or frame and that run at the stage it reports
     * (document start 1, DOM ready 2, load 4) go to the target that runs them there.
     */
    public void runUserScripts(String url, int runAt, java.util.function.Consumer<String> target) {
        app.script.SyncManager scripts = SharedHolder.getSettings().getScriptDao();
        List matched = scripts.listChildren(url, runAt, true);
        for (Object script : matched == null ? java.util.Collections.emptyList() : matched) {
            String code = scripts.getEntryName((app.script2.ScriptPattern) script);
            if (code != null) {
                target.accept(code);
            }
        }
    }

    public void removeFrames(WebView view, java.util.Collection removed) {
        for (Object item : removed) {
            FrameScriptHost.Frame frame = (FrameScriptHost.Frame) item;
            MarkerController.forView(view).removeFrame(frame);
            WebVideoController.of(view).removeState(frame);
            passwords.onFormRemoved(frame);
            freeSelect.onFrameRemoved(frame);
        }
    }
}
