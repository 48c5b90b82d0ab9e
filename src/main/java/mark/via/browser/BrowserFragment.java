package mark.via.browser;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.bookmark.edit.BookmarkEditFragment;
import app.bookmarks2.UrlExtractor;
import app.bookmarks2.UrlHelper;
import app.browser.menu.BrowserMenuFragment;
import app.browser.menu.ShortcutSettingsFragment;
import app.bridge.ResourceCache;
import app.calc.BrowserService;
import app.di.AppAccessor;
import app.fragment.IntentHandler;
import app.popup.ActionListFragment;
import app.popup.BasePopupFragment;
import app.popup.RecyclerListFragment;
import app.popup.SearchFragment;
import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import app.restore.TabRecord;
import app.scheduler.AppSchedulers;
import app.settings.ui.DomainSettingsFragment;
import app.settings.ui.FontSizeSettingsFragment;
import app.settings.ui.UserAgentFragment;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.tab.Tab;
import app.tab.TabObserver;
import app.tabs.BundleTab;
import app.tabs.TabEntry;
import app.tabs.TabsFragment;
import app.tabs2.DefaultTabController;
import app.tabs2.TabController;
import app.settings3.SettingsData;
import app.ui.SettingsSearchFragment;
import app.ui.SettingsOrderFragment;
import app.ui.choice.DialogBuilder;
import app.util.ClearActions;
import app.util.ClearHelper;
import app.util.FileUtils;
import app.util.IntentUtils;
import app.util.InternalUrls;
import app.util.RegionHelper;
import app.web.ContentScripts;
import app.webview.ResourceInterceptClient;
import app.webview2.TabWebView;
import io.reactivex.rxjava3.core.Completable;
import logging.Logger;
import mark.via.BrowserApp;
import mark.via.common.widget.CandidateBarView;
import mark.via.common.widget.SecureAddressBar;
import mark.via.common.widget.TabBarView;
import mark.via.common.widget.TabCounterBar;
import mark.via.ui.setting.AddonsSettings;
import webclient.ChromeEventHandler;
import webclient.NavigationRequest;

/**
 * The main screen: the address bar and the tab strip above the current tab's web view, the
 * progress bar, and the tool bar (back, forward, home, the tab counter that opens the tab
 * switcher, and the menu) below it. It opens the URL it is started with (the "KEY_URL"
 * argument, else the activity's intent), each URL a later VIEW intent brings in a new tab, and
 * takes the back key for an open popup, then the page history, then for closing the tab.
 */
public class BrowserFragment extends Fragment implements IntentHandler, TabObserver, RecyclerListFragment.ListListener {
    public static final String KEY_URL = "KEY_URL";
    public static final String BLANK_URL = "about:blank";
    /**
     * The tag of the popup shown over the page (the tab switcher, the find bar).
     */
    public static final String POPUP_TAG = "browser_popup";
    public static final String MENU_TAG = "browser_menu";

    public TabController tabController;
    public FrameLayout webContainer;
    public BackgroundLayout backgroundLayout;
    public SecureAddressBar addressBar;
    public TabBarView tabBar;
    public TabCounterBar counterBar;
    public TabSwipeHandler swipeHandler;
    public CandidateBarView candidateBar;
    public KeyboardInsetHelper keyboardHelper;
    public boolean windowFocused;
    /**
     * Set by the app component (PresenterWiring) as the screen is created: the settings, and
     * the presenter (BrowserTab), which answers the tabs' requests through the content filter.
     */
    public WebViewSettings tabs;
    public ResourceInterceptClient.ResourceInterceptCallback presenter;
    public final Host host = new Host(this);

    public TabController getTabController() {
        return tabController;
    }

    public WebViewSettings getSettings() {
        return tabs != null ? tabs : AppAccessor.getPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabController = new DefaultTabController(requireContext(), TabWebView::new);
        tabController.addObserver(this);
        if (presenter == null && BrowserApp.getAppComponent() != null) {
            BrowserApp.getAppComponent().getTabManager().create(host).accept(this);
        }
        // First, so that a page's v:// link opens its screen before the page clients see it.
        tabController.setOptions(new PageEvents());
        if (presenter != null) {
            tabController.setOptions(new ResourceInterceptClient(new ResourceCache(), presenter));
            if (presenter instanceof BrowserTab) {
                ((BrowserTab) presenter).attach(this);
            }
        }
        // The back stack tells the host when a screen covers the tabs or leaves them.
        getParentFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
        getParentFragmentManager().setFragmentResultListener("menu_result", this,
                (key, result) -> onMenuResult(result.getInt("id"), result.getInt("flags")));
        getParentFragmentManager().setFragmentResultListener("address", this,
                (key, result) -> openInput(result.getString("text"), false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int barHeight = ActivityUtils.getDimensionPixelSize(context, DimenRes.barHeight);
        backgroundLayout = new BackgroundLayout(context);
        backgroundLayout.setBackgroundImageEnabled(false); // the window shows its colours

        tabBar = new TabBarView(context);
        tabBar.setTabs(tabController.getItems());
        tabBar.setOnTabItemClickListener(tabController::select);
        tabBar.setOnDeleteItemClickListener(this::closeTab);
        tabBar.setOnNewTabButtonClickListener(view -> openUrl(getHomeUrl(), true));
        tabBar.setOnMoveTabListener(tabController::moveTab);
        tabBar.setOnDeleteTabsListener(this::closeTabs);
        tabBar.setOnDuplicateTabListener(this::duplicateTab);
        // Tab mode 1 shows the tabs in the tool bar; the other modes show them in the switcher only.
        tabBar.setVisibility(getSettings().getTabMode() == 1 ? View.VISIBLE : View.GONE);
        backgroundLayout.topPanel.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        addressBar = new SecureAddressBar(context);
        addressBar.setOnItemClickListener(this::onAddressBarClick);
        backgroundLayout.topPanel.addView(addressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        // On a search engine's result page the engine bar offers the same search on the others.
        candidateBar = new CandidateBarView(context);
        candidateBar.setVisibility(View.GONE);
        candidateBar.setCallback(new CandidateBarView.SelectionListener() {
            @Override
            public boolean onSelect(SettingsData item) {
                return searchWith(item);
            }

            @Override
            public void onAction() {
                FragmentUtils.show(BrowserFragment.this, SettingsOrderFragment.class);
            }
        });
        backgroundLayout.topPanel.addView(candidateBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        counterBar = new TabCounterBar(context);
        counterBar.setOnItemClickListener(this::onToolbarClick);
        counterBar.setOnItemLongClickListener(this::onToolbarLongClick);
        backgroundLayout.bottomPanel.addView(counterBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        // A swipe past the first or last tab runs the swipe action the settings hold.
        swipeHandler = new TabSwipeHandler(host, getSettings(), action -> runSwipeAction((Integer) action));
        webContainer = new FrameLayout(context);
        swipeHandler.addView(webContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundLayout.contentLayout.addView(swipeHandler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundLayout.maskView.setOnClickListener(view -> dismissPopup());
        // The saved logins for a page's login form show over the foot of the page.
        if (presenter instanceof BrowserTab) {
            ((BrowserTab) presenter).passwords.detachPassView();
            ((BrowserTab) presenter).passwords.attachPassView(backgroundLayout.rootLayout, backgroundLayout.contentLayout);
        }
        // While the keyboard shows, the overlay (the find bar) stands above it and the tool bar hides.
        keyboardHelper = new KeyboardInsetHelper(backgroundLayout, context.getApplicationInfo().targetSdkVersion,
                visible -> backgroundLayout.bottomPanel.setVisibility((Boolean) visible || getSettings().isItem1Active() ? View.GONE : View.VISIBLE));
        ViewCompat.setOnApplyWindowInsetsListener(backgroundLayout, (v, insets) -> {
            keyboardHelper.onInsetsChanged(insets);
            return insets;
        });
        applyFullscreen();
        applyKeepScreenOn();
        return backgroundLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (tabController.size() > 0) {
            showCurrentTab();
            return;
        }
        ArrayList<Parcelable> saved = savedInstanceState == null ? null : savedInstanceState.getParcelableArrayList("tabs");
        if (saved != null && !saved.isEmpty()) {
            for (Parcelable state : saved) {
                tabController.insertTab(new BundleTab((Bundle) state), -1, false);
            }
            tabController.select(Math.min(savedInstanceState.getInt("current", 0), saved.size() - 1));
            return;
        }
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url == null && getActivity() != null && getActivity().getIntent() != null) {
            url = getActivity().getIntent().getDataString();
        }
        openUrl(url == null ? getHomeUrl() : url, true);
        // A notification's intent that starts the screen opens its screen over the first tab.
        if (getActivity() != null && getActivity().getIntent() != null && !Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction())) {
            handlesIntent(getActivity().getIntent());
        }
    }

    /**
     * Each tab is saved by its URL and title, so a new screen opens the same pages.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Parcelable> saved = new ArrayList<>();
        for (Object item : tabController.getItems()) {
            Tab tab = (Tab) item;
            Bundle state = new Bundle();
            state.putString("URL", tab.getUrl());
            state.putString("TITLE", tab.getTitle());
            saved.add(state);
        }
        outState.putParcelableArrayList("tabs", saved);
        outState.putInt("current", tabController.getCurrentIndex());
    }

    /**
     * The page a new tab opens: the home page the settings name.
     */
    public String getHomeUrl() {
        String home = getSettings().getHomeUrl();
        if ("about:home".equals(home)) {
            // The home page the settings' home screen designs, written out as the file it loads
            return app.homepage.HomepageBuilder.buildHomepageUrl(requireContext());
        }
        return TextUtils.isEmpty(home) ? BLANK_URL : home;
    }

    /**
     * Loads the URL in a new tab placed last and selected, or in the current tab.
     */
    public Tab openUrl(String url, boolean newTab) {
        if (openInternalUrl(url)) {
            return tabController.getCurrent();
        }
        Tab current = tabController.getCurrent();
        if (newTab || current == null) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            TabEntry entry = new BundleTab(bundle);
            return tabController.insertTab(entry, -1, true);
        }
        current.loadUrl(url);
        setUrl(url);
        return current;
    }

    /**
     * What the user typed: a URL (with or without its scheme) opens as it is, anything else is
     * looked up with the search engine the settings name.
     */
    public void openInput(String text, boolean newTab) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String url = UrlHelper.INSTANCE.sanitizeUrl(text.trim(), getSearchTemplate());
        if (url != null) {
            openUrl(url, newTab);
        }
    }

    /**
     * The search engine's query URL, ending where the keyword goes.
     */
    public String getSearchTemplate() {
        WebViewSettings settings = getSettings();
        return RegionHelper.findRegion(settings.getSelectedEngineId(), settings.getSearchUrl()).defaultUrl(false);
    }

    public boolean closeTab(int index) {
        Tab tab = tabController.getAt(index);
        if (tab != null && presenter instanceof BrowserTab && !TextUtils.isEmpty(tab.getUrl())) {
            // The closed tab is kept for the closed tabs list.
            TabRecord record = new TabRecord(UUID.randomUUID().toString());
            record.setUrl(tab.getUrl());
            record.setTitle(tab.getTitle());
            record.setLastVisitedAt(System.currentTimeMillis());
            ((BrowserTab) presenter).closedTabs.add(record);
        }
        boolean removed = tabController.removeAt(index);
        if (tabController.size() == 0) {
            openUrl(getHomeUrl(), true);
        }
        return removed;
    }

    /**
     * The tab menu's close actions around the tab at position: 1 all, 2 those after it, 3 those
     * before it, 4 all but it.
     */
    public void closeTabs(int position, int action) {
        for (int i = tabController.size() - 1; i >= 0; i--) {
            boolean close = action == 1 || (action == 2 && i > position) || (action == 3 && i < position)
                    || (action == 4 && i != position);
            if (close) {
                closeTab(i);
            }
        }
        if (tabController.size() == 0) {
            openUrl(getHomeUrl(), true);
        }
    }

    public void duplicateTab(int position) {
        Tab tab = tabController.getAt(position);
        if (tab != null) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", tab.getUrl());
            bundle.putString("TITLE", tab.getTitle());
            tabController.insertTab(new BundleTab(bundle), position + 1, true);
        }
    }

    /**
     * A tap on the address bar's title opens the input for a URL or search words (BrowserService),
     * with the current URL in it; Go or a suggestion opens in the current tab.
     */
    public void onAddressBarClick(View view) {
        if (view.getId() == SecureAddressBar.SECURE_ID) {
            showPageActions();
            return;
        }
        if (view.getId() != SecureAddressBar.TITLE_ID) {
            return;
        }
        Tab current = tabController.getCurrent();
        String url = current == null ? "" : current.getUrl();
        BrowserService.newInstance(url == null ? "" : url).show(getParentFragmentManager(), null);
    }

    /**
     * The connection icon opens the page's popup: its title and address (https highlighted),
     * new tab, bookmark, copy link, share, the site's settings.
     */
    public void showPageActions() {
        Tab current = tabController.getCurrent();
        if (current == null) {
            return;
        }
        String url = current.getUrl();
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        args.putString("url", url);
        args.putString("title", current.getTitle());
        // Bit 1: the blocker answered a request of this page.
        args.putInt("flag", presenter instanceof BrowserTab && ((BrowserTab) presenter).adBlocked ? 1 : 0);
        ActionListFragment actions = new ActionListFragment();
        actions.setArguments(args);
        actions.setListener(new ActionListFragment.Listener() {
            @Override
            public void onNewTab() {
                dismissPopup();
                openUrl(url, true);
            }

            @Override
            public void onOpenInBackground() {
                dismissPopup();
                Bundle bundle = new Bundle();
                bundle.putString("URL", url);
                tabController.insertTab(new BundleTab(bundle), -1, false);
            }

            @Override
            public void onShare() {
                runMenuItem(11);
            }

            @Override
            public void onCopyLink() {
                runMenuItem(12);
            }

            @Override
            public void onBookmark() {
                dismissPopup();
                runMenuItem(7);
            }

            /**
             * The page leaves the history.
             */
            @Override
            public void onRemove() {
                dismissPopup();
                if (presenter instanceof BrowserTab && url != null) {
                    BrowserTab tab = (BrowserTab) presenter;
                    Completable.fromAction(() -> tab.dataStore.storeValue(url))
                            .subscribeOn(AppSchedulers.io())
                            .subscribe(() -> { }, Logger::error);
                }
            }

            @Override
            public void onDismiss() {
                dismissPopup();
            }

            @Override
            public void onSettings() {
                dismissPopup();
                runMenuItem(26);
            }

            @Override
            public void onToggleMode(boolean desktop) {
                dismissPopup();
                WebSettingsFlags flags = getSettings().getFlags();
                if (flags.isDesktopMode() != desktop) {
                    runMenuItem(8);
                }
            }
        });
        showPopup(actions);
    }

    /**
     * The tool bar: back, forward, home, the tab switcher and the menu.
     */
    public void onToolbarClick(View view) {
        int id = view.getId();
        TabWebView webView = host.currentWebView();
        if (id == TabCounterBar.firstButtonId) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == TabCounterBar.secondButtonId) {
            if (webView != null && webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == TabCounterBar.thirdButtonId) {
            openUrl(getHomeUrl(), false);
        } else if (id == TabCounterBar.countTextId) {
            showTabSwitcher();
        } else if (id == TabCounterBar.lastButtonId) {
            showMenu();
        }
    }

    /**
     * A long press on the tab counter opens a new tab.
     */
    public boolean onToolbarLongClick(View view) {
        if (view.getId() == TabCounterBar.countTextId) {
            openUrl(getHomeUrl(), true);
            return true;
        }
        return false;
    }

    /**
     * Swipe actions 10 and 11 go to the tab before and after the current one, round the ends.
     */
    public void runSwipeAction(int action) {
        int count = tabController.size();
        if (count < 2 || (action != 10 && action != 11)) {
            return;
        }
        int next = tabController.getCurrentIndex() + (action == 10 ? -1 : 1);
        tabController.select((next + count) % count);
    }

    /**
     * Opens the menu for the current page; its pick comes back in onMenuResult.
     */
    public void showMenu() {
        if (getParentFragmentManager().isStateSaved()) {
            return;
        }
        Tab current = tabController.getCurrent();
        BrowserMenuFragment menu = BrowserMenuFragment.newInstance(current == null ? null : current.getUrl(), current == null ? null : current.getTitle(),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        menu.show(getParentFragmentManager(), MENU_TAG);
        getParentFragmentManager().executePendingTransactions();
        // Read aloud's check: state 3 while this screen's read-aloud task plays.
        ReadAloudController readAloud = presenter instanceof BrowserTab ? ((BrowserTab) presenter).readAloud : null;
        app.readaloud.ReadAloudTask task = readAloud == null || readAloud.ttsSession == null ? null : readAloud.ttsSession.findById(readAloud.playbackId);
        menu.updateItemState(task != null && task.isPlaying() ? 3 : 0);
    }

    /**
     * The menu's pick: flags 1 a tap, 2 a long press, 4 a disabled item, 8 a checked one. A
     * disabled item does nothing; a long press opens the menu's editor.
     */
    public void onMenuResult(int id, int flags) {
        if (id == 0 || (flags & 4) != 0 || !isAdded()) {
            return;
        }
        if ((flags & 2) != 0) {
            FragmentUtils.show(this, ShortcutSettingsFragment.class);
            return;
        }
        runMenuItem(id);
    }

    /**
     * Each menu item's action (ids as MenuItemFactory lists them; 21 is the menu's settings
     * button). The checked state of the toggles is what BrowserMenuFragment.loadItems reads.
     */
    public void runMenuItem(int id) {
        Context context = requireContext();
        WebViewSettings settings = getSettings();
        WebSettingsFlags flags = settings.getFlags();
        Tab current = tabController.getCurrent();
        TabWebView webView = host.currentWebView();
        String url = current == null ? null : current.getUrl();
        String title = current == null ? null : current.getTitle();
        switch (id) {
            case 1: // full screen: the bars hide
                settings.setMenuItemActive(1, !settings.isItem1Active());
                applyFullscreen();
                break;
            case 2:
                openUrl(getHomeUrl(), true);
                break;
            case 3: // bookmarks
                showTabsScreen(1);
                break;
            case 4: // history
                showTabsScreen(2);
                break;
            case 5: // private mode
                flags.setIncognitoMode(!flags.isIncognitoMode());
                settings.setFlags(flags);
                addressBar.setIncognitoModeEnabled(flags.isIncognitoMode());
                break;
            case 6: // downloads: the download list in a popup over the page
                showPopup(downloadsPopup());
                break;
            case 7: // add bookmark; this screen takes the editor's result, so none is left for the next opener
                getParentFragmentManager().setFragmentResultListener(BookmarkEditFragment.TAG, this, (key, result) -> getParentFragmentManager().clearFragmentResultListener(key));
                FragmentUtils.show(this, BookmarkEditFragment.class, BookmarkEditFragment.createArguments(url, title, null, true));
                break;
            case 8: // desktop mode: the page loads again with the agent it now gives
                flags.setRequestDesktopSite(!flags.isDesktopMode());
                settings.setFlags(flags);
                if (webView != null) {
                    webView.setTag(app.webview.WebViewConfigurator.TAG_USER_AGENT, null);
                    current.loadUrl(url);
                }
                break;
            case 10: // exit
                requireActivity().finish();
                break;
            case 11:
                if (url != null) {
                    UiUtils.share(context, url, ResourceIds.share_title);
                }
                break;
            case 12: // copy link
                if (url != null) {
                    UiUtils.copyTextWithResId(context, url, ResourceIds.linkCopied);
                }
                break;
            case 13:
                showFindBar();
                break;
            case 14: // save the page for offline reading
                if (webView != null) {
                    java.io.File dir = new java.io.File(FileUtils.getOfflineDir(context));
                    dir.mkdirs();
                    webView.saveWebArchive(new java.io.File(dir, System.currentTimeMillis() + ".mht").getAbsolutePath());
                }
                break;
            case 15: // the page's QR code
                if (url != null) {
                    QrCodeDialogFragment.newInstance(url).show(getParentFragmentManager(), null);
                }
                break;
            case 16: // reader mode on or off
                if (presenter instanceof BrowserTab) {
                    ((BrowserTab) presenter).readMode.syncState();
                }
                break;
            case 17: // no images
                flags.setBlockImages(!flags.isBlockImages());
                settings.setFlags(flags);
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(flags.isImagesEnabled());
                    webView.getSettings().setBlockNetworkImage(!flags.isImagesEnabled());
                }
                break;
            case 18: // offline pages
                showTabsScreen(3);
                break;
            case 19:
                FragmentUtils.show(this, UserAgentFragment.class);
                break;
            case 20:
                showClosedTabs();
                break;
            case 21: // the menu's settings button: the settings root
                FragmentUtils.show(this, SettingsSearchFragment.class);
                break;
            case 23: // mark ads on the page
                if (presenter instanceof BrowserTab) {
                    ((BrowserTab) presenter).markElements();
                }
                break;
            case 24: // the page's source
                if (UrlHelper.INSTANCE.isHttpScheme(url)) {
                    openUrl("view-source:" + url, true);
                }
                break;
            case 25: // add-ons
                startActivity(new Intent(context, AddonsSettings.class));
                break;
            case 26: // the site's settings; with bit 1 of "changed" back, the page takes them again
                getParentFragmentManager().setFragmentResultListener("result", this, (key, result) -> {
                    getParentFragmentManager().clearFragmentResultListener("result");
                    if ((result.getInt("changed", 0) & 1) != 0 && webView != null) {
                        webView.setTag(app.webview.WebViewConfigurator.TAG_USER_AGENT, null);
                        current.loadUrl(url);
                    }
                });
                FragmentUtils.show(this, DomainSettingsFragment.class,
                        DomainSettingsFragment.createArguments(UrlHelper.INSTANCE.getHostname(url)));
                break;
            case 27: // the page's user script
                flags.setNotFlag268435456(flags.isItem27Active());
                settings.setFlags(flags);
                break;
            case 28: // ad block
                flags.setAdBlockPlus(!flags.isItem28Active());
                settings.setFlags(flags);
                break;
            case 29: // text size
                FragmentUtils.show(this, FontSizeSettingsFragment.class);
                break;
            case 30: // a tab count while online: no code names its action (README, "Built, but nothing in the code opens them")
                break;
            case 31:
                if (webView != null) {
                    webView.reload();
                }
                break;
            case 32: // open in another app
                if (url != null) {
                    Intent chooser = IntentUtils.createBrowserChooserIntent(context, url);
                    if (chooser != null) {
                        IntentUtils.startActivitySafely(context, chooser);
                    }
                }
                break;
            case 33: // add to the home screen
                if (url != null && androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                    androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(context,
                            new androidx.core.content.pm.ShortcutInfoCompat.Builder(context, url)
                                    .setShortLabel(TextUtils.isEmpty(title) ? url : title)
                                    .setIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).setPackage(context.getPackageName()))
                                    .build(), null);
                }
                break;
            case 34: // scan a QR code
                if (presenter instanceof BrowserTab) {
                    ((BrowserTab) presenter).scanQrCode();
                }
                break;
            case 35: // clear data
                ClearActions.showClearDialog(requireContext(), getSettings(), AppAccessor.getShortcuts().getHistoryRepository(), AppAccessor.getAdBlocker(), AppAccessor.getRepository());
                break;
            case 36: // read aloud
                if (presenter instanceof BrowserTab) {
                    ((BrowserTab) presenter).readAloud();
                }
                break;
            case 37: // print
                if (webView != null) {
                    android.print.PrintManager printer = (android.print.PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                    printer.print(TextUtils.isEmpty(title) ? "page" : title, webView.createPrintDocumentAdapter(title), null);
                }
                break;
            case 38: // keep the screen on
                settings.setMenuItemActive(38, !settings.isItem38Active());
                applyKeepScreenOn();
                break;
            case 39: // the assistant, on the page shown with its text
                if (webView == null || url == null) {
                    showAssistant(null);
                } else {
                    new PageTextCollector(webView, FrameScriptHost.supportsScriptInjection())
                            .collect((android.webkit.ValueCallback<String>) text -> webView.post(
                                    () -> showAssistant(new app.feed.ConfigItem(url, title, pageText(text)))));
                }
                break;
            case 40: // the page's user scripts
                app.ralrevik.WebPagerFragment.newInstance(url).show(getChildFragmentManager(), null);
                break;
            case 41: // page info
                if (url != null) {
                    CharSequence info = webView != null && webView.getCertificate() != null
                            ? ClearHelper.formatCertificate(context, webView.getCertificate()) : url;
                    DialogBuilder.create(context).setTitle(TextUtils.isEmpty(title) ? url : title).setMessage(info).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In full screen the bars above and below the page hide.
     */
    public void applyFullscreen() {
        if (backgroundLayout != null) {
            int visibility = getSettings().isItem1Active() ? View.GONE : View.VISIBLE;
            backgroundLayout.topPanel.setVisibility(visibility);
            backgroundLayout.bottomPanel.setVisibility(visibility);
        }
    }

    public void applyKeepScreenOn() {
        if (getSettings().isItem38Active()) {
            requireActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            requireActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Bookmarks (page 1), history (2) or offline pages (3); the rows picked there come back under
     * "result".
     */
    public void showTabsScreen(int page) {
        getParentFragmentManager().setFragmentResultListener("result", this, (key, result) -> openPicked(result));
        FragmentUtils.show(this, TabsFragment.class, TabsFragment.newArguments(true, page));
    }

    /**
     * The pages picked on the bookmarks, history or offline pages screen: type 0 opens in the
     * current tab, 1 in a new tab, 2 in a new tab behind the current one.
     */
    public void openPicked(Bundle result) {
        String[] urls = result.getStringArray("urls");
        int[] types = result.getIntArray("types");
        if (urls == null || types == null) {
            return;
        }
        for (int i = 0; i < urls.length && i < types.length; i++) {
            if (types[i] == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("URL", urls[i]);
                tabController.insertTab(new BundleTab(bundle), -1, false);
            } else {
                openUrl(urls[i], types[i] == 1);
            }
        }
    }

    /**
     * The closed tabs; those picked there come back under "restore_tabs".
     */
    public void showClosedTabs() {
        getParentFragmentManager().setFragmentResultListener("restore_tabs", this,
                (key, result) -> restoreTabs(result.getStringArray("tabs"), result.getString("selected")));
        FragmentUtils.show(this, ClosedTabsFragment.class);
    }

    /**
     * Opens the closed tabs with the given ids in new tabs, the selected one in front, and takes
     * them off the closed tabs list.
     */
    public void restoreTabs(String[] ids, String selected) {
        if (ids == null || !(presenter instanceof BrowserTab)) {
            return;
        }
        app.restore.TabStore store = ((BrowserTab) presenter).closedTabs;
        List<String> restored = new ArrayList<>();
        for (TabRecord record : store.getAll()) {
            for (String id : ids) {
                if (id.equals(record.getId())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", record.getUrl());
                    bundle.putString("TITLE", record.getTitle());
                    tabController.insertTab(new BundleTab(bundle), -1, id.equals(selected));
                    restored.add(id);
                }
            }
        }
        store.removeAll(restored);
    }

    /**
     * v:// addresses open the app's own screens: bookmarks, history, the closed tabs (or those a
     * restore address names), the jump pages' targets and a search; true when the URL was one.
     */
    public boolean openInternalUrl(String url) {
        if (!InternalUrls.isInternalUrl(url)) {
            return false;
        }
        if (InternalUrls.isErrorJumpUrl(url)) {
            openUrl(InternalUrls.decodeErrorJumpUrl(url), false);
        } else if (InternalUrls.isBlockerJumpUrl(url)) {
            openUrl(InternalUrls.decodeBlockerJump(url), false);
        } else if (InternalUrls.isBookmarksUrl(url)) {
            // A home page favourite's folder opens at that folder.
            if (!TextUtils.isEmpty(InternalUrls.extractFolderId(url))) {
                app.bookmark2.BookmarkFragment.cacheFolder(InternalUrls.extractFolderId(url));
            }
            showTabsScreen(1);
        } else if (InternalUrls.isHistoryUrl(url)) {
            showTabsScreen(2);
        } else if (InternalUrls.isTabsUrl(url)) {
            unnamed.Pair2 restore = InternalUrls.parseRestoreTabs(url);
            if (restore == null) {
                showClosedTabs();
            } else {
                restoreTabs((String[]) restore.first, (String) restore.second);
            }
        } else if (InternalUrls.isSearchUrl(url)) {
            // Without words the address input opens, as for the home page's via://search.
            if (TextUtils.isEmpty(InternalUrls.extractSearchQuery(url))) {
                onAddressBarClick(addressBar.findViewById(SecureAddressBar.TITLE_ID));
            } else {
                openInput(InternalUrls.extractSearchQuery(url), false);
            }
        } else if (InternalUrls.isDownloaderUrl(url)) {
            runMenuItem(6);
        } else if (InternalUrls.isReadAloudUrl(url)) {
            app.readaloud.ReadAloudFragment.newInstance().show(getChildFragmentManager(), null);
        } else if (InternalUrls.isSkinsUrl(url)) {
            FragmentUtils.show(this, app.skin.SkinPackFragment.class);
        } else if (InternalUrls.isScannerUrl(url)) {
            runMenuItem(34);
        }
        return true;
    }

    /**
     * Find in page: the find bar over the page; the matches follow what is typed.
     */
    public void showFindBar() {
        TabWebView webView = host.currentWebView();
        if (webView == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        SearchFragment find = new SearchFragment();
        find.setArguments(args);
        showPopup(find);
        webView.setFindListener((active, total, done) -> find.updateCounter(active, total, done));
        find.setListener(new SearchFragment.SearchListener() {
            @Override
            public void onTextChanged(String text) {
                webView.findAllAsync(text);
            }

            @Override
            public void onNavigate(boolean forward) {
                webView.findNext(forward);
            }

            @Override
            public void onOptionToggled(boolean closed) {
                webView.clearMatches();
                webView.setFindListener(null);
                if (closed) {
                    dismissPopup();
                }
            }
        });
    }

    // The popups shown over the page, in the screen's overlay.

    public Fragment getPopup() {
        return isAdded() ? getChildFragmentManager().findFragmentByTag(POPUP_TAG) : null;
    }

    public void showPopup(BasePopupFragment popup) {
        if (!isAdded() || getChildFragmentManager().isStateSaved()) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .replace(backgroundLayout.overlayLayout.getId(), popup, POPUP_TAG)
                .commitNow();
        backgroundLayout.showMask();
    }

    /**
     * The assistant sheet, with the page it was opened on (null for none) attached; its action 1
     * (no model set up yet) opens the provider settings.
     */
    public void showAssistant(app.feed.ConfigItem page) {
        if (!isAdded() || getChildFragmentManager().isStateSaved()) {
            return;
        }
        getChildFragmentManager().setFragmentResultListener("result", this, (key, result) -> {
            if (result.getInt("action") == 1) {
                FragmentUtils.show(this, app.apiconfig.SettingsFragment.class);
            }
        });
        app.chat2.PagerSheetFragment.newInstanceWithAttachment(null, page, Gravity.BOTTOM)
                .show(getChildFragmentManager(), null);
    }

    /** The page's text pieces (PageTextCollector's JSON array) one a line; null when none came. */
    public static String pageText(String json) {
        try {
            org.json.JSONArray pieces = new org.json.JSONArray(json == null ? "[]" : json);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < pieces.length(); i++) {
                text.append(text.length() > 0 ? "\n" : "").append(pieces.optString(i));
            }
            return text.length() > 0 ? text.toString() : null;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** The download list (app.popup.DownloadFragment) above the tool bar, two thirds high. */
    public app.popup.DownloadFragment downloadsPopup() {
        app.popup.DownloadFragment downloads = new app.popup.DownloadFragment();
        downloads.setArguments(app.popup.PopupOptionsBuilder.create().withGravity(Gravity.BOTTOM)
                .withWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .withHeight(backgroundLayout.getHeight() > 0 ? backgroundLayout.getHeight() * 2 / 3 : 1000).getBundle());
        return downloads;
    }

    public boolean dismissPopup() {
        Fragment popup = getPopup();
        if (popup == null || getChildFragmentManager().isStateSaved()) {
            return false;
        }
        getChildFragmentManager().beginTransaction().remove(popup).commitNow();
        backgroundLayout.hideMask();
        return true;
    }

    /**
     * The tab switcher: the open tabs, the current one selected, above the tool bar.
     */
    public void showTabSwitcher() {
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        args.putInt("max_height", backgroundLayout.getHeight() > 0 ? backgroundLayout.getHeight() * 2 / 3 : 1000);
        RecyclerListFragment list = new RecyclerListFragment();
        list.setArguments(args);
        list.setItems(tabController.getItems(), tabController.getCurrentIndex());
        list.setListener(this);
        showPopup(list);
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public void onItemClick(int position) {
        tabController.select(position);
        dismissPopup();
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public void onAddClick() {
        openUrl(getHomeUrl(), true);
        dismissPopup();
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public void onLinkAction(int position) {
        duplicateTab(position);
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public void onRemove(int position) {
        closeTab(position);
        if (tabController.size() == 0) {
            openUrl(getHomeUrl(), true);
        }
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public boolean onMove(int fromPosition, int toPosition) {
        return tabController.moveTab(fromPosition, toPosition);
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public void onMenuAction(int position, int actionId) {
        closeTabs(position, actionId);
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public void register(TabObserver observer) {
        tabController.addObserver(observer);
    }

    @Override // app.popup.RecyclerListFragment.ListListener
    public void unregister(TabObserver observer) {
        tabController.removeObserver(observer);
    }

    /**
     * A long press on the switcher's add button lists the closed tabs.
     */
    @Override // app.popup.RecyclerListFragment.ListListener
    public void onAddLongClick() {
        dismissPopup();
        showClosedTabs();
    }

    @Override // app.fragment.IntentHandler
    public boolean handlesIntent(Intent intent) {
        // The download and read-aloud notifications open their screens as v:// addresses do.
        if ("mark.via.DOWNLOADER".equals(intent.getAction())) {
            return openInternalUrl("v://downloader");
        } else if ("mark.via.READ_ALOUD".equals(intent.getAction())) {
            return openInternalUrl("v://readaloud");
        }
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getDataString() == null) {
            return false;
        }
        openUrl(intent.getDataString(), true);
        return true;
    }

    /**
     * Keys are taken only while the screen shows a tab and no other screen lies over it.
     */
    public boolean canHandleKeys() {
        return isAdded() && webContainer != null && tabController.getCurrent() != null
                && FragmentUtils.getCurrentFragment(getActivity()) == this;
    }

    /**
     * Back closes an open popup; then it goes one page back in the current tab; on its first page
     * it closes the tab, unless it is the last one. Both the press and the release of a back key
     * it acts on are taken.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (getPopup() != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismissPopup();
            }
            return true;
        }
        Tab current = tabController.getCurrent();
        TabWebView webView = current == null ? null : current.getWebView();
        boolean canGoBack = webView != null && webView.canGoBack();
        if (!canGoBack && tabController.size() <= 1) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (canGoBack) {
                webView.goBack();
            } else {
                closeTab(tabController.getCurrentIndex());
            }
        }
        return true;
    }

    /**
     * The current page takes the focus back with the window.
     */
    public void setWindowFocus(boolean hasFocus) {
        windowFocused = hasFocus;
        Tab current = tabController.getCurrent();
        if (hasFocus && current != null && current.getWebView() != null) {
            current.getWebView().requestFocus();
        }
    }

    /**
     * Puts the current tab's web view in the container, in place of the one shown before, and
     * shows its page in the address bar.
     */
    public void showCurrentTab() {
        if (webContainer == null) {
            return;
        }
        Tab current = tabController.getCurrent();
        if (current != null) {
            setPageInfo(current.getTitle(), current.getUrl(), current.getWebView() == null ? null : current.getWebView().getCertificate());
        }
        counterBar.setTabSize(tabController.size());
        tabBar.selectTab(tabController.getCurrentIndex());
        TabWebView webView = current == null ? null : current.getWebView();
        if (webView != null && webView.getParent() == webContainer) {
            return;
        }
        webContainer.removeAllViews();
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // The page state of the current tab, as its web view reports it.

    /**
     * The address bar shows the URL until the page gives its title.
     */
    public void setUrl(String url) {
        if (addressBar == null || url == null) {
            return;
        }
        // The presenter's action belongs to the page before.
        backgroundLayout.actionImage.setVisibility(View.INVISIBLE);
        addressBar.setTitle(url);
        addressBar.setSecureState(UrlHelper.INSTANCE.isHttpsUrl(url), getSettings().getFlags().isIncognitoMode());
        updateCandidateBar(url);
    }

    /**
     * The engine bar shows, when the settings turn it on, on a result page of one of its
     * engines (listed in the settings' order, without the hidden ones), with that engine
     * selected.
     */
    public void updateCandidateBar(String url) {
        WebViewSettings settings = getSettings();
        if (candidateBar == null) {
            return;
        }
        if (!settings.getExtendedFlags().isSettingsOrderEnabled() || url == null) {
            candidateBar.setVisibility(View.GONE);
            return;
        }
        if (candidateBar.items.isEmpty()) {
            List<SettingsData> engines = new ArrayList<>();
            int[] hidden = com.valmeno.support.utils.StringUtils.toIntArray(
                    com.valmeno.support.utils.StringUtils.nullToEmpty(settings.getHiddenSettings()), ',');
            for (Object item : RegionHelper.getAllRegionItems(requireContext())) {
                SettingsData engine = (SettingsData) item;
                if (engine.getId() == settings.getPinnedSettingId() || !com.valmeno.support.utils.ArrayUtils.contains(hidden, engine.getId())) {
                    engines.add(engine);
                }
            }
            java.util.Collections.sort(engines, new unnamed.OrderComparator(settings.getSettingsOrder()));
            candidateBar.setItems(engines, url);
        }
        candidateBar.setVisibility(candidateBar.selectMatch(url) ? View.VISIBLE : View.GONE);
    }

    /**
     * The current result page's search words, looked up with the engine picked on the bar.
     */
    public boolean searchWith(SettingsData engine) {
        Tab current = tabController.getCurrent();
        unnamed.Pair2<SettingsData, String> match = current == null ? null : candidateBar.findItem(current.getUrl());
        if (match == null) {
            return false;
        }
        String template = RegionHelper.findRegion(engine.getId(), engine.getContent()).defaultUrl(false);
        openUrl(UrlExtractor.INSTANCE.fillKeywordTemplate(template, match.second), false);
        return true;
    }

    public void setPageInfo(String title, String url, SslCertificate certificate) {
        if (addressBar == null) {
            return;
        }
        addressBar.setTitle(TextUtils.isEmpty(title) ? (url == null ? "" : url) : title);
        addressBar.setSecureState(certificate != null || UrlHelper.INSTANCE.isHttpsUrl(url), getSettings().getFlags().isIncognitoMode());
        updateCandidateBar(url);
    }

    public void setProgress(int progress) {
        if (backgroundLayout != null) {
            backgroundLayout.setProgress(progress);
        }
    }

    /**
     * A page that gave its title is a visit: it goes into the history.
     */
    public void saveTitle(String title, String url) {
        recordVisit(url, title);
    }

    /**
     * Keeps the visit in the app's history store (one row a URL, the newest on top); pages that
     * are no web pages are not kept.
     */
    public void recordVisit(String url, String title) {
        if (!(presenter instanceof BrowserTab) || !UrlHelper.INSTANCE.isHttpScheme(url)) {
            return;
        }
        BrowserTab tab = (BrowserTab) presenter;
        Completable.fromAction(() -> tab.dataStore.replaceValue(url, TextUtils.isEmpty(title) ? url : title))
                .subscribeOn(AppSchedulers.io())
                .subscribe(() -> { }, Logger::error);
    }

    /**
     * The tab's row in the strip shows its new title and icon.
     */
    public void onTabChanged(int tabId) {
        int index = tabController.indexOfId(tabId);
        if (index >= 0 && tabBar != null) {
            tabBar.notifyTabChanged(index);
        }
    }

    /**
     * With another screen on top of the tabs the current page is paused, and it resumes when the
     * tabs are shown again.
     */
    public static void handleBackStackChanged(BrowserFragment host) {
        if (!host.isAdded() || !host.isResumed()) {
            return;
        }
        if (host.getParentFragmentManager().getBackStackEntryCount() > 0) {
            host.tabController.pauseCurrent();
        } else {
            host.tabController.resumeCurrent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tabController.resumeCurrent();
        keyboardHelper.start();
    }

    @Override
    public void onPause() {
        keyboardHelper.stop();
        tabController.pauseCurrent();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (swipeHandler != null) {
            swipeHandler.dismissOverlay();
        }
        webContainer = null;
        backgroundLayout = null;
        addressBar = null;
        tabBar = null;
        counterBar = null;
        swipeHandler = null;
        candidateBar = null;
        keyboardHelper = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        tabController.removeObserver(this);
        tabController.clearAll();
        super.onDestroy();
    }

    @Override // app.tab.TabObserver
    public void onSelectionChanged(int oldIndex, int newIndex) {
        showCurrentTab();
    }

    @Override // app.tab.TabObserver
    public void onTabInserted(Tab tab, int index) {
        if (tabBar != null) {
            tabBar.insertTab(index);
            counterBar.setTabSize(tabController.size());
            counterBar.animateBounce();
        }
    }

    @Override // app.tab.TabObserver
    public void onTabMoved(int fromIndex, int toIndex, int currentIndex) {
        if (tabBar != null) {
            tabBar.moveTab(fromIndex, toIndex);
        }
    }

    @Override // app.tab.TabObserver
    public void onTabRemoved(int index) {
        if (tabBar != null) {
            tabBar.removeTab(index);
        }
        showCurrentTab();
    }

    @Override // app.tab.TabObserver
    public void onTabStateChanged(Tab tab, int index) {
        if (tabBar != null) {
            tabBar.notifyTabChanged(index);
        }
    }

    /**
     * The page events of the tabs' web views that are the screen's own: a page's link to a v://
     * address opens the app's screen in place of a load. The page's URL, title, progress and
     * visits come through the presenter (TabPageListener's callbacks in BrowserTab).
     */
    public final class PageEvents extends ChromeEventHandler {
        @Override
        public boolean onNavigationRequest(TabWebView webView, NavigationRequest request) {
            return request.getUrl() != null && openInternalUrl(request.getUrl());
        }

        // The link's action: taken here, so that no app is asked for it and nothing loads.
        @Override
        public boolean onNavigationAction(TabWebView webView, NavigationRequest request) {
            return InternalUrls.isInternalUrl(request.getUrl());
        }
    }

    /**
     * What the presenter asks of the screen, answered by the fragment and its tabs. It stands
     * apart from the fragment because BrowserCallbacks.getFragmentManager returns the activity.
     */
    public static final class Host implements BrowserCallbacks {
        public final BrowserFragment fragment;

        public Host(BrowserFragment fragment) {
            this.fragment = fragment;
        }

        public TabWebView currentWebView() {
            Tab current = fragment.tabController.getCurrent();
            return current == null ? null : current.getWebView();
        }

        @Override
        public Context getContext() {
            return fragment.requireContext();
        }

        /**
         * The current tab's index, as TabSwipeHandler compares it with the first and last.
         */
        @Override
        public int getFlags() {
            return fragment.tabController.getCurrentIndex();
        }

        @Override
        public List getTabs() {
            return fragment.tabController.getItems();
        }

        @Override
        public int getCount() {
            return fragment.tabController.size();
        }

        @Override
        public String getTitle() {
            Tab current = fragment.tabController.getCurrent();
            return current == null ? null : current.getTitle();
        }

        @Override
        public WebViewSettings getSettings() {
            return fragment.getSettings();
        }

        @Override
        public FragmentActivity getFragmentManager() {
            return fragment.requireActivity();
        }

        /**
         * A host is blocked when the presenter's content filter blocks its pages.
         */
        @Override
        public boolean isBlocked(String host) {
            return fragment.presenter instanceof BrowserTab
                    && ((BrowserTab) fragment.presenter).contentFilter.shouldBlockUrl("https://" + host + "/", host);
        }

        /**
         * The visit goes into the app's history store with the current page's title.
         */
        @Override
        public void putHistory(String url, List hosts) {
            Tab current = fragment.tabController.getCurrent();
            fragment.recordVisit(url, current != null && url != null && url.equals(current.getUrl()) ? current.getTitle() : null);
        }

        /**
         * Each named script is loaded into the current page from urlPrefix.
         */
        @Override
        public void injectScripts(String[] names, String urlPrefix) {
            TabWebView webView = currentWebView();
            if (webView == null || names == null) {
                return;
            }
            for (String name : names) {
                webView.evaluateJavascript("(function(){var s=document.createElement('script');s.src="
                        + org.json.JSONObject.quote(urlPrefix + name)
                        + ";(document.head||document.documentElement).appendChild(s)})();", null);
            }
        }

        @Override
        public void setUserAgent(String ua) {
            TabWebView webView = currentWebView();
            if (webView != null) {
                webView.getSettings().setUserAgentString(ua);
            }
        }

        /**
         * The additional style sheet of the settings goes into the current page after delay
         * milliseconds.
         */
        @Override
        public void applyStyle(TabEntry page, int delay, boolean deep) {
            TabWebView webView = currentWebView();
            if (webView == null) {
                return;
            }
            String script = ContentScripts.buildCssInjectionScript(fragment.getSettings().getAdditionalStyleSheet());
            if (script.isEmpty()) {
                return;
            }
            webView.postDelayed(() -> webView.evaluateJavascript(script, null), delay);
        }

        @Override
        public void loadUrl(String url) {
            fragment.openUrl(url, false);
        }

        /**
         * Runs next once the screen's view is laid out, at once if it has none.
         */
        @Override
        public void runWhenReady(Runnable next) {
            if (fragment.webContainer == null) {
                next.run();
            } else {
                fragment.webContainer.post(next);
            }
        }

        @Override
        public void setOrientation(int orientation) {
            fragment.requireActivity().setRequestedOrientation(orientation);
        }

        @Override
        public void setVisibility(int visibility) {
            if (fragment.webContainer != null) {
                fragment.webContainer.setVisibility(visibility);
            }
        }

        @Override
        public void setProgress(int progress) {
            fragment.setProgress(progress);
        }

        /**
         * A menu item's state in the menu's result flags: 8 checked (the toggles, from the
         * settings), 4 disabled (the items the current page's address rules out).
         */
        @Override
        public int getMenuItemState(int id) {
            WebViewSettings settings = fragment.getSettings();
            WebSettingsFlags flags = settings.getFlags();
            Tab current = fragment.tabController.getCurrent();
            String url = current == null ? null : current.getUrl();
            UrlHelper urls = UrlHelper.INSTANCE;
            boolean checked = id == 1 && settings.isItem1Active() || id == 5 && flags.isIncognitoMode()
                    || id == 8 && flags.isDesktopMode() || id == 16 && settings.isItem16Active()
                    || id == 17 && (flags.isItem17Primary() || !flags.isItem17Default())
                    || id == 27 && flags.isItem27Active() || id == 28 && flags.isItem28Active()
                    || id == 38 && settings.isItem38Active();
            boolean disabled = id == 12 && urls.isFileUrl(url) || (id == 14 || id == 24 || id == 41) && !urls.isHttpScheme(url)
                    || id == 15 && !urls.isHttpScheme(url) && !urls.isFileUrl(url);
            return (checked ? 8 : 0) | (disabled ? 4 : 0);
        }

        /**
         * The screen's action button shows the icon id, described by text; a tap runs the
         * listener. It hides again when the next page starts.
         */
        @Override
        public void showAction(int id, int text, View.OnClickListener listener) {
            if (fragment.backgroundLayout == null) {
                return;
            }
            android.widget.ImageView action = fragment.backgroundLayout.actionImage;
            action.setImageResource(id);
            action.setContentDescription(getContext().getString(text));
            action.setOnClickListener(listener);
            action.setVisibility(View.VISIBLE);
        }

        /**
         * The message shows in the app's tip bar; with a listener it carries an OK action.
         */
        @Override
        public void showSnackbar(String text, int color, View.OnClickListener listener) {
            UiUtils.showMessageWithAction(getContext(), text,
                    listener == null ? null : getContext().getString(android.R.string.ok), listener);
        }
    }
}
