package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.browser.menu.BrowserMenuFragment;
import app.di.AppAccessor;
import app.model.HistoryItem;
import app.popup.RecyclerListFragment;
import app.resources.ids.IdRes;
import app.resources.ids.R;
import app.storage.WebViewSettings;
import app.webview2.TabWebView;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import mark.via.Shell;
import mark.via.Trampoline;
import mark.via.common.widget.SecureAddressBar;
import mark.via.common.widget.TabCounterBar;

/**
 * The browser screen as a user reaches it: a VIEW intent through Trampoline and Shell, past the
 * first-run agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Starts the app with a VIEW intent for url and accepts the agreement.
     */
    public static BrowserFragment start(String url) {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Trampoline trampoline = Robolectric.buildActivity(Trampoline.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        Shell shell = Robolectric.buildActivity(Shell.class, next).setup().get();
        shell.findViewById(R.id.agree_accept).performClick();
        ShadowLooper.idleMainLooper();
        return shell.getBrowserFragment();
    }

    public static String loadedUrl(BrowserFragment fragment) {
        return shadowOf(fragment.getTabController().getCurrent().getWebView()).getLastLoadedUrl();
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the address bar's title; returns the input it opens.
     */
    private static View openInput(BrowserFragment fragment) {
        SystemClock.sleep(1000);
        fragment.addressBar.findViewById(SecureAddressBar.TITLE_ID).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Taps the address bar, types text and taps Go.
     */
    private static void type(BrowserFragment fragment, String text) {
        View root = openInput(fragment);
        find(root, EditText.class).setText(text);
        findText(root, "Go").performClick();
        ShadowLooper.idleMainLooper();
    }

    // The address bar shows the loaded URL; a typed URL opens in the tab, and typed words open
    // the search engine's query URL.
    @Test
    public void addressBarShowsTheUrlAndOpensWhatIsTyped() {
        BrowserFragment fragment = start("https://example.org/");
        assertEquals("https://example.org/", loadedUrl(fragment));
        assertEquals("https://example.org/", fragment.addressBar.titleView.getText().toString());

        type(fragment, "example.com/b");
        assertEquals("https://example.com/b", loadedUrl(fragment));
        assertEquals("https://example.com/b", fragment.addressBar.titleView.getText().toString());

        AppAccessor.getPreferences().setSearchEngine(-1);
        type(fragment, "hello world");
        assertEquals("https://www.google.com/search?q=hello%20world", loadedUrl(fragment));
        assertEquals(1, fragment.getTabController().size());
    }

    // The address input lists what fits the typed words (a visited page, a bookmark, not a folder
    // of the same name), shows a calculation's result, and opens a tapped suggestion.
    @Test
    public void addressInputSuggests() {
        BrowserFragment fragment = start("https://example.org/kotlin");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Kotlin Guide");
        assertTrue(AppAccessor.getSearchEngine().insertFolder(new app.bookmark3.BookmarkFolder("f", "Pasta Folder", "", 0, 1000L, 1000L)));
        assertTrue(AppAccessor.getSearchEngine().updateItem(new app.bookmark3.BookmarkItem("b", "https://example.org/pasta", "Pasta Recipes", "", 0, 1000L, 1000L)));
        View root = openInput(fragment);
        EditText input = find(root, EditText.class);
        ListView list = find(root, ListView.class);
        List<androidx.fragment.app.Fragment> shown = fragment.getParentFragmentManager().getFragments();
        app.search2.HistorySearchProvider history = (app.search2.HistorySearchProvider)
                ((app.calc.BrowserService) shown.get(shown.size() - 1)).callback.localSource;

        input.setText("kotl");
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/kotlin", list.getAdapter().getItem(0));
        input.setText("2+3*4");
        ShadowLooper.idleMainLooper();
        assertNotNull(findText(root, "14"));
        input.setText("pasta");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/pasta", loadedUrl(fragment));
        // Only the opened text goes into the history, not what was typed on the way.
        assertEquals(List.of("https://example.org/pasta"), history.history);
    }

    // The tab strip's add button opens a new tab at the home page; the tab counter opens the switcher, where a
    // row switches back to it.
    @Test
    public void newTabAndSwitch() {
        BrowserFragment fragment = start("https://example.org/");
        TabWebView first = fragment.getTabController().getCurrent().getWebView();

        fragment.tabBar.addButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, fragment.getTabController().size());
        assertEquals(1, fragment.getTabController().getCurrentIndex());
        assertEquals("2", fragment.counterBar.countView.getText().toString());
        // The new tab opens the home page (about:home): the page the home settings design.
        java.io.File home = new java.io.File(fragment.requireContext().getFilesDir(), "homepage2.html");
        assertEquals("file://" + home.getAbsolutePath(), loadedUrl(fragment));
        assertTrue(home.exists());

        fragment.counterBar.findViewById(TabCounterBar.countTextId).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerListFragment switcher = (RecyclerListFragment) fragment.getPopup();
        assertNotNull(switcher);
        RecyclerView list = switcher.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, fragment.getTabController().getCurrentIndex());
        assertSame(first, fragment.webContainer.getChildAt(0));
        assertNull(fragment.getPopup());
        assertEquals("https://example.org/", fragment.addressBar.titleView.getText().toString());

        // The strip's close button on the second tab closes it.
        RecyclerView strip = fragment.tabBar.recyclerView;
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        ((mark.via.common.widget.IconTextCloseBar) strip.findViewHolderForAdapterPosition(1).itemView).getCloseView().performClick();
        assertEquals(1, fragment.getTabController().size());
        assertEquals("1", fragment.counterBar.countView.getText().toString());
    }

    // A page that gives its title is a visit, kept in the app's history store.
    @Test
    public void visitedPageGoesIntoTheHistory() {
        BrowserFragment fragment = start("https://example.org/visited");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Visited page");
        ShadowLooper.idleMainLooper();
        assertEquals("Visited page", fragment.addressBar.titleView.getText().toString());
        List<HistoryItem> history = AppAccessor.getRepository().pageRange(0, 10);
        assertEquals(1, history.size());
        assertEquals("https://example.org/visited", history.get(0).getUrl());

        // The menu's history lists it; its row opens the page again in the browser.
        fragment.openUrl("https://example.org/other", false);
        fragment.onMenuResult(4, 1);
        View row = null;
        for (int i = 0; i < 300 && row == null; i++) {
            SystemClock.sleep(10);
            ShadowLooper.idleMainLooper();
            for (androidx.fragment.app.Fragment page : top(fragment).getChildFragmentManager().getFragments()) {
                RecyclerView list = page instanceof db.HistoryFragment && page.getView() != null ? find(page.getView(), RecyclerView.class) : null;
                if (list != null) {
                    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1000, 1000);
                    row = findText(list, "Visited page");
                }
            }
        }
        assertNotNull(row);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(fragment, top(fragment));
        assertEquals("https://example.org/visited", loadedUrl(fragment));
    }

    // Clear data (menu 35) with History and Cookies ticked empties the history and the cookies.
    @Test
    public void clearDataFromTheMenuClearsHistoryAndCookies() {
        BrowserFragment fragment = start("https://example.org/one");
        for (String url : new String[]{"https://example.org/one", "https://example.org/two"}) {
            fragment.openUrl(url, false);
            TabWebView webView = fragment.getTabController().getCurrent().getWebView();
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, url);
        }
        android.webkit.CookieManager.getInstance().setCookie("https://example.org/", "id=1");
        assertEquals(2, AppAccessor.getRepository().pageRange(0, 10).size());
        AppAccessor.getPreferences().setClearFlags(0);

        fragment.onMenuResult(35, 1);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int item : new int[]{1, 2}) { // the dialog's items: cache, history, cookies ...
            ((ListView) dialog.findViewById(IdRes.list)).performItemClick(null, item, item);
        }
        dialog.findViewById(IdRes.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppAccessor.getRepository().pageRange(0, 10).isEmpty());
        assertNull(android.webkit.CookieManager.getInstance().getCookie("https://example.org/"));
    }

    private static androidx.fragment.app.Fragment top(BrowserFragment fragment) {
        List<androidx.fragment.app.Fragment> all = fragment.requireActivity().getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    // The tool bar's menu button opens the menu; a tapped item comes back to the screen and runs
    // (here: new tab); every item the menu lists reaches its screen or action.
    @Test
    public void menuOpensAndEachItemReachesItsScreenOrAction() {
        BrowserFragment fragment = start("https://example.org/page");
        SystemClock.sleep(1000);
        fragment.counterBar.findViewById(TabCounterBar.lastButtonId).performClick();
        ShadowLooper.idleMainLooper();
        BrowserMenuFragment menu = (BrowserMenuFragment) fragment.getParentFragmentManager().findFragmentByTag(BrowserFragment.MENU_TAG);
        assertNotNull(menu);
        RecyclerView grid = menu.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 400);
        int newTab = menu.indexOfItem(2);
        grid.findViewHolderForAdapterPosition(newTab).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, fragment.getTabController().size());
        fragment.getTabController().select(0);

        java.util.Map<Integer, Class<?>> screens = new java.util.LinkedHashMap<>();
        screens.put(3, app.tabs.TabsFragment.class);
        screens.put(4, app.tabs.TabsFragment.class);
        screens.put(18, app.tabs.TabsFragment.class);
        screens.put(7, app.bookmark.edit.BookmarkEditFragment.class);
        screens.put(19, app.settings.ui.UserAgentFragment.class);
        screens.put(20, ClosedTabsFragment.class);
        screens.put(21, app.ui.SettingsSearchFragment.class);
        screens.put(26, app.settings.ui.DomainSettingsFragment.class);
        screens.put(29, app.settings.ui.FontSizeSettingsFragment.class);
        for (java.util.Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            fragment.onMenuResult(screen.getKey(), 1);
            ShadowLooper.idleMainLooper();
            assertSame("menu item " + screen.getKey(), screen.getValue(), top(fragment).getClass());
            fragment.getParentFragmentManager().popBackStackImmediate();
        }
        fragment.onMenuResult(4, 2); // a long press opens the menu's editor
        ShadowLooper.idleMainLooper();
        assertSame(app.browser.menu.ShortcutSettingsFragment.class, top(fragment).getClass());
        fragment.getParentFragmentManager().popBackStackImmediate();
        fragment.onMenuResult(3, 1 | 4); // a disabled item does nothing
        ShadowLooper.idleMainLooper();
        assertSame(fragment, top(fragment));

        app.storage.WebViewSettings settings = AppAccessor.getPreferences();
        boolean desktop = settings.getFlags().isDesktopMode();
        boolean images = settings.getFlags().isBlockImages();
        boolean adBlock = settings.getFlags().isItem28Active();
        boolean script = settings.getFlags().isItem27Active();
        boolean privateMode = settings.getFlags().isIncognitoMode();
        for (int id : new int[]{1, 5, 8, 17, 27, 28, 38}) {
            fragment.onMenuResult(id, 1);
        }
        assertTrue(settings.isItem1Active());
        assertEquals(View.GONE, fragment.backgroundLayout.topPanel.getVisibility());
        assertEquals(!privateMode, settings.getFlags().isIncognitoMode());
        assertEquals(!desktop, settings.getFlags().isDesktopMode());
        assertEquals(!images, settings.getFlags().isBlockImages());
        assertEquals(!script, settings.getFlags().isItem27Active());
        assertEquals(!adBlock, settings.getFlags().isItem28Active());
        assertTrue((fragment.requireActivity().getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        fragment.onMenuResult(12, 1);
        assertEquals("https://example.org/page", ((android.content.ClipboardManager) fragment.requireContext()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        fragment.onMenuResult(13, 1);
        assertTrue(fragment.getPopup() instanceof app.popup.SearchFragment);
        fragment.dismissPopup();
        fragment.onMenuResult(25, 1);
        assertEquals(mark.via.ui.setting.AddonsSettings.class.getName(),
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        fragment.onMenuResult(11, 1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(fragment.requireActivity()).getNextStartedActivity().getAction());
        fragment.onMenuResult(24, 1);
        assertEquals("view-source:https://example.org/page", loadedUrl(fragment));
        fragment.onMenuResult(41, 1);
        assertNotNull(ShadowDialog.getLatestDialog());
        fragment.onMenuResult(10, 1);
        assertTrue(fragment.requireActivity().isFinishing());
    }

    // A page that closes its window when it is the only tab leaves the home page in a new tab.
    @Test
    public void pageClosingTheOnlyTabLeavesTheHomePage() {
        BrowserFragment fragment = start("https://example.org/one");
        ((BrowserTab) fragment.presenter).onCloseWindowRequested(fragment.getTabController().getCurrent().getWebView());
        assertEquals(1, fragment.getTabController().size());
        assertEquals(fragment.getHomeUrl(), loadedUrl(fragment));
    }

    // A closed tab goes to the closed tabs list; v://tabs/restore brings it back (as the closed
    // tabs screen's pick does through the tabs screen), v://history opens the history, a
    // v://error/jump address loads its target, v://scanner opens the scanner, v://search without
    // words the address input, and a page's v:// link opens its screen.
    @Test
    public void closedTabsAndInternalUrls() {
        BrowserFragment fragment = start("https://example.org/one");
        fragment.openUrl("https://example.org/two", true);
        fragment.closeTab(1);
        List<app.restore.TabRecord> closed = ((BrowserTab) fragment.presenter).closedTabs.getAll();
        assertEquals(1, closed.size());
        assertEquals("https://example.org/two", closed.get(0).getUrl());

        fragment.openUrl(app.util.InternalUrls.makeTabsRestoreUrl(new String[]{closed.get(0).getId()}, closed.get(0).getId()), false);
        assertEquals(2, fragment.getTabController().size());
        assertEquals("https://example.org/two", fragment.getTabController().getCurrent().getUrl());
        assertTrue(((BrowserTab) fragment.presenter).closedTabs.getAll().isEmpty());

        fragment.openUrl("v://history", false);
        ShadowLooper.idleMainLooper();
        assertSame(app.tabs.TabsFragment.class, top(fragment).getClass());
        fragment.getParentFragmentManager().popBackStackImmediate();
        fragment.openUrl("v://scanner", false);
        ShadowLooper.idleMainLooper();
        assertSame(app.qrscan.QrScanFragment.class, top(fragment).getClass());
        fragment.getParentFragmentManager().popBackStackImmediate();
        fragment.openUrl("v://search", false);
        ShadowLooper.idleMainLooper();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class));
        ShadowDialog.getLatestDialog().dismiss();
        fragment.openUrl(app.util.InternalUrls.makeErrorJumpUrl("https://example.org/three"), false);
        assertEquals("https://example.org/three", loadedUrl(fragment));

        // A page's link to v://bookmarks opens the bookmarks instead of loading.
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "v://bookmarks"));
        ShadowLooper.idleMainLooper();
        assertSame(app.tabs.TabsFragment.class, top(fragment).getClass());
        assertEquals("https://example.org/three", loadedUrl(fragment));
        assertNull(shadowOf(fragment.requireActivity()).getNextStartedActivity());
    }

    // With a page that can go back and the history screen (menu 4) over it, the back key closes
    // the screen and leaves the page; the next back key goes back in the page.
    @Test
    public void backClosesTheScreenOverThePageFirst() {
        BrowserFragment fragment = start("https://example.org/one");
        fragment.openUrl("https://example.org/two", false);
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        shadowOf(webView).pushEntryToHistory("https://example.org/one"); // the WebView's own history
        shadowOf(webView).pushEntryToHistory("https://example.org/two");
        fragment.onMenuResult(4, 1);
        ShadowLooper.idleMainLooper();
        assertSame(app.tabs.TabsFragment.class, top(fragment).getClass());

        pressBack(fragment);
        assertSame(fragment, top(fragment));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertEquals("https://example.org/two", webView.getUrl());
        pressBack(fragment);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("https://example.org/one", webView.getUrl());
    }

    private static void pressBack(BrowserFragment fragment) {
        android.app.Activity activity = fragment.requireActivity();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    // The progress bar follows the page's progress and the action button shows the presenter's
    // action; on a search engine's result page the engine
    // bar (turned on in the settings) shows, and another engine there searches the same words.
    @Test
    public void progressAndEngineBar() {
        app.storage.WebViewSettings settings = AppAccessor.getPreferences();
        app.storage.ExtendedFlags extended = settings.getExtendedFlags();
        extended.setSettingsOrderEnabled(true);
        settings.setExtendedFlags(extended);
        BrowserFragment fragment = start("https://example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, fragment.backgroundLayout.progressBar.getVisibility());
        assertEquals(View.GONE, fragment.candidateBar.getVisibility());
        // The presenter's action shows on the screen's action button until the next page starts.
        boolean[] tapped = new boolean[1];
        fragment.host.showAction(app.resources.ids.DrawableRes.action_icon, app.resources.ids.ResourceIds.action_description, v -> tapped[0] = true);
        fragment.backgroundLayout.actionImage.performClick();
        assertTrue(tapped[0]);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://example.org/next", null);
        assertEquals(View.INVISIBLE, fragment.backgroundLayout.actionImage.getVisibility());

        fragment.openUrl("https://www.google.com/search?q=hello", false);
        assertEquals(View.VISIBLE, fragment.candidateBar.getVisibility());
        RecyclerView engines = fragment.candidateBar.recyclerView;
        engines.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        engines.layout(0, 0, 3000, 100);
        int bing = -1;
        for (int i = 0; i < fragment.candidateBar.items.size(); i++) {
            if (fragment.candidateBar.items.get(i).getId() == -3) {
                bing = i;
            }
        }
        engines.findViewHolderForAdapterPosition(bing).itemView.performClick();
        assertEquals("https://www.bing.com/search?q=hello", loadedUrl(fragment));
    }

    // The address bar's connection icon opens the page's popup: its address heads it, and its
    // icon there opens the bookmark editor for the page.
    @Test
    public void connectionIconOpensThePagePopup() {
        BrowserFragment fragment = start("https://example.org/page");
        SystemClock.sleep(1000);
        fragment.addressBar.findViewById(SecureAddressBar.SECURE_ID).performClick();
        ShadowLooper.idleMainLooper();
        app.popup.ActionListFragment actions = (app.popup.ActionListFragment) fragment.getPopup();
        assertNotNull(actions);
        RecyclerView list = actions.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 1000);
        assertNotNull(findText(list, "https://example.org/page"));
        list.findViewById(app.settings2.ArticleDelegate.primaryIconId).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragment.getPopup());
        assertSame(app.bookmark.edit.BookmarkEditFragment.class, top(fragment).getClass());
        assertEquals("https://example.org/page", top(fragment).getArguments().getString("url"));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    // Menu 17 turns the page's images off and on again; the text size screen's slider sets the
    // pages' text zoom, which a new page takes.
    @Test
    public void imagesAndTextSizeReachThePage() {
        BrowserFragment fragment = start("https://example.org/");
        WebViewSettings settings = AppAccessor.getPreferences();
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        assertTrue(settings.getFlags().isImagesEnabled());
        fragment.onMenuResult(17, 1);
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());
        assertTrue(webView.getSettings().getBlockNetworkImage());
        assertEquals(8, fragment.host.getMenuItemState(17));
        fragment.onMenuResult(17, 1);
        assertTrue(webView.getSettings().getLoadsImagesAutomatically());
        assertFalse(webView.getSettings().getBlockNetworkImage());

        assertEquals(100, webView.getSettings().getTextZoom());
        fragment.onMenuResult(29, 1);
        ShadowLooper.idleMainLooper();
        app.settings.ui.FontSizeSettingsFragment screen = (app.settings.ui.FontSizeSettingsFragment) top(fragment);
        SeekBar slider = find(laidOut(screen.recyclerView), SeekBar.class);
        assertEquals(10, slider.getProgress()); // 50 + 10 * 5 = 100
        slider.setProgress(20);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(150, settings.getTextZoom());
        fragment.getParentFragmentManager().popBackStackImmediate();
        fragment.openUrl("https://example.org/b", true);
        assertEquals(150, fragment.getTabController().getCurrent().getWebView().getSettings().getTextZoom());
    }

    // Desktop mode (menu 8) loads the page again with the desktop agent, which new tabs take
    // too; turned off, the page's own agent comes back.
    @Test
    public void desktopModeGivesTheDesktopAgent() {
        BrowserFragment fragment = start("https://example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        String mobile = webView.getSettings().getUserAgentString();
        fragment.onMenuResult(8, 1);
        String desktop = com.valmeno.wormhole.UserAgentPreset.WINDOWS_CHROME.getUserAgent();
        assertEquals(desktop, webView.getSettings().getUserAgentString());
        fragment.openUrl("https://example.org/b", true);
        assertEquals(desktop, fragment.getTabController().getCurrent().getWebView().getSettings().getUserAgentString());
        fragment.getTabController().select(0);
        fragment.onMenuResult(8, 1);
        assertEquals(mobile, webView.getSettings().getUserAgentString());
        assertEquals("https://example.org/", loadedUrl(fragment));
    }

    // The download notification's intent opens the download list over the page, the read-aloud
    // notification's the read-aloud screen.
    @Test
    public void notificationIntentsOpenTheirScreens() {
        BrowserFragment fragment = start("https://example.org/");
        Shell shell = (Shell) fragment.requireActivity();
        shell.onNewIntent(new Intent("mark.via.DOWNLOADER").setClass(shell, Shell.class));
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.getPopup() instanceof app.popup.DownloadFragment);
        fragment.dismissPopup();

        shell.onNewIntent(new Intent("mark.via.READ_ALOUD").setClass(shell, Shell.class));
        ShadowLooper.idleMainLooper();
        List<androidx.fragment.app.Fragment> children = fragment.getChildFragmentManager().getFragments();
        assertTrue(children.get(children.size() - 1) instanceof app.readaloud.ReadAloudFragment);
        assertEquals(1, fragment.getTabController().size());

        // A download notification that starts the screen anew opens the list too.
        Shell started = Robolectric.buildActivity(Shell.class, new Intent("mark.via.DOWNLOADER").setClass(shell, Shell.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(started.getBrowserFragment().getPopup() instanceof app.popup.DownloadFragment);
    }

    // A change on the site settings page (menu 26) is applied to the page, which loads again,
    // also after the history screen was open, and to the site's next page; the history's picks
    // still open.
    @Test
    public void siteSettingsChangeReloadsThePage() {
        BrowserFragment fragment = start("https://example.com/page");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        fragment.onMenuResult(4, 1);
        ShadowLooper.idleMainLooper();
        fragment.getParentFragmentManager().popBackStackImmediate();
        assertTrue(webView.getSettings().getLoadsImagesAutomatically());
        boolean javaScript = webView.getSettings().getJavaScriptEnabled();

        // Rows: domain switch, header, text size, user agent, autoplay, load images (choice 2 is
        // no), cookies, header, JavaScript (choice 1 enabled, 2 disabled).
        app.settings.ui.DomainSettingsFragment page = openSitePage(fragment);
        choose(page, 5, 2);
        choose(page, 8, javaScript ? 2 : 1);
        fragment.getParentFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());
        assertEquals(!javaScript, webView.getSettings().getJavaScriptEnabled());
        fragment.openUrl("https://example.com/other", false);
        assertEquals(!javaScript, webView.getSettings().getJavaScriptEnabled());

        fragment.onMenuResult(4, 1);
        ShadowLooper.idleMainLooper();
        Bundle picked = new Bundle();
        picked.putStringArray("urls", new String[]{"https://example.com/picked"});
        picked.putIntArray("types", new int[]{0});
        fragment.getParentFragmentManager().setFragmentResult("result", picked);
        assertEquals("https://example.com/picked", loadedUrl(fragment));
        assertSame(app.tabs.TabsFragment.class, top(fragment).getClass());
    }

    // A link tapped in a page loads in the tab, on the same site and another, with content
    // blocking on and off (menu 28); a tel: link starts its app and loads nothing; a link to a site
    // with its own settings (menu 26, images off) loads with them.
    @Test
    public void tappedLinksLoad() {
        BrowserFragment fragment = start("https://example.com/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        choose(openSitePage(fragment), 5, 2);
        fragment.getParentFragmentManager().popBackStackImmediate();
        fragment.openUrl("https://example.org/", false);
        assertTrue(webView.getSettings().getLoadsImagesAutomatically());

        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, tap("tel:123")));
        assertEquals("tel:123", shadowOf(fragment.requireActivity()).getNextStartedActivity().getDataString());
        for (int i = 0; i < 2; i++) {
            assertFalse(client.shouldOverrideUrlLoading(webView, tap("https://example.org/other")));
            assertFalse(client.shouldOverrideUrlLoading(webView, tap("https://example.net/")));
            fragment.runMenuItem(28);
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, tap("https://example.com/page")));
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());
        assertEquals("https://example.org/", loadedUrl(fragment));
    }

    private static android.webkit.WebResourceRequest tap(String url) {
        return new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    /** The site settings page (menu 26) of the page on screen, its domain switch turned on. */
    static app.settings.ui.DomainSettingsFragment openSitePage(BrowserFragment fragment) {
        fragment.onMenuResult(26, 1);
        ShadowLooper.idleMainLooper();
        app.settings.ui.DomainSettingsFragment page = (app.settings.ui.DomainSettingsFragment) top(fragment);
        choose(page, 0, -1);
        return page;
    }

    /** Taps the page's row at this position, then the choice (none when negative) its dialog lists. */
    static ListView choose(app.settings.ui.DomainSettingsFragment page, int row, int choice) {
        testing.Ui.waitFor(() -> laidOut(page.recyclerView).findViewHolderForAdapterPosition(row) != null);
        laidOut(page.recyclerView).findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        if (choice >= 0) {
            choices.performItemClick(null, choice, choice);
            ShadowLooper.idleMainLooper();
        }
        return choices;
    }

    // The site's cookies row (menu 26, row 6: yes) lets the site's pages take cookies while the
    // global switch is off.
    @Test
    public void siteCookiesRowDecidesOnItsPages() {
        WebViewSettings settings = AppAccessor.getPreferences();
        app.storage.WebSettingsFlags flags = settings.getFlags();
        flags.setCookiesEnabled(false);
        settings.saveWebSettingsFlags(flags);
        BrowserFragment fragment = start("https://example.com/page");
        choose(openSitePage(fragment), 6, 1);
        fragment.getParentFragmentManager().popBackStackImmediate();
        fragment.openUrl("https://example.com/other", false);
        assertTrue(android.webkit.CookieManager.getInstance().acceptCookie());
    }

    // A custom user agent of only spaces (menu 26, the user agent row's last choice) leaves the
    // site's custom agent the page gets.
    @Test
    public void blankCustomUserAgentKeepsTheSitesAgent() {
        BrowserFragment fragment = start("https://example.org/");
        app.settings.ui.DomainSettingsFragment page = openSitePage(fragment);
        for (String agent : new String[]{"Agent/1", "  "}) {
            ListView choices = choose(page, 3, -1);
            choices.performItemClick(null, choices.getCount() - 1, 0);
            testing.Ui.dialogEdits().get(0).setText(agent);
            testing.Ui.clickInDialog("OK");
        }
        fragment.getParentFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
        assertEquals("Agent/1", fragment.getTabController().getCurrent().getWebView().getSettings().getUserAgentString());
    }

    // The assistant (menu 39) with no model set up: the chat's model choice opens the provider
    // settings.
    @Test
    public void assistantWithoutModelOpensTheProviderSettings() {
        BrowserFragment fragment = start("https://example.org/");
        fragment.runMenuItem(39);
        shadowOf(fragment.getTabController().getCurrent().getWebView()).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("{\"reader\":false,\"text\":[\"Text.\"]}");
        app.chat2.ChatFragment[] chat = new app.chat2.ChatFragment[1];
        testing.Ui.waitFor(() -> {
            for (androidx.fragment.app.Fragment sheet : fragment.getChildFragmentManager().getFragments()) {
                for (androidx.fragment.app.Fragment page : sheet.getChildFragmentManager().getFragments()) {
                    if (page instanceof app.chat2.ChatFragment && page.getView() != null) chat[0] = (app.chat2.ChatFragment) page;
                }
            }
            return chat[0] != null;
        });
        chat[0].pickOption(chat[0].getView());
        ShadowLooper.idleMainLooper();
        assertSame(app.apiconfig.SettingsFragment.class, top(fragment).getClass());
    }

    // A home page favourite's folder link (v://bookmarks/?folder=ID) opens the bookmarks at that
    // folder; a bookmark's row there opens its page in the browser.
    @Test
    public void folderLinkOpensTheBookmarksAtTheFolder() {
        BrowserFragment fragment = start("https://example.org/");
        app.bookmark3.BookmarkFolder folder = new app.bookmark3.BookmarkFolder("work", "Work", "", 0, 1000L, 1000L);
        assertTrue(AppAccessor.getSearchEngine().insertFolder(folder));
        assertTrue(AppAccessor.getSearchEngine().updateItem(new app.bookmark3.BookmarkItem("b1", "https://example.org/bm", "Bm page", folder.getId(), 0, 1000L, 1000L)));
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                app.util.InternalUrls.toLoadableUrl("folder://" + folder.getId())));
        app.bookmark2.BookmarkFragment[] bookmarks = new app.bookmark2.BookmarkFragment[1];
        testing.Ui.waitFor(() -> {
            for (androidx.fragment.app.Fragment page : top(fragment).getChildFragmentManager().getFragments()) {
                if (page instanceof app.bookmark2.BookmarkFragment && page.getView() != null) bookmarks[0] = (app.bookmark2.BookmarkFragment) page;
            }
            return bookmarks[0] != null && bookmarks[0].viewModel.currentFolder.getValue() != null
                    && folder.getId().equals(bookmarks[0].viewModel.currentFolder.getValue().getId());
        });
        assertEquals(folder.getId(), bookmarks[0].viewModel.currentFolder.getValue().getId());
        View[] row = new View[1];
        testing.Ui.waitFor(() -> (row[0] = findText(laidOut(bookmarks[0].recyclerView), "Bm page")) != null);
        ((View) row[0].getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(fragment, top(fragment));
        assertEquals("https://example.org/bm", loadedUrl(fragment));
    }

    // A popup opened while the last popup's mask still fades out keeps a mask over the page.
    @Test
    public void popupOpenedDuringTheMaskFadeKeepsItsMask() {
        BrowserFragment fragment = start("https://example.org/");
        fragment.showTabSwitcher();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        fragment.dismissPopup();
        fragment.showTabSwitcher();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(fragment.getPopup());
        assertEquals(View.VISIBLE, fragment.backgroundLayout.maskView.getVisibility());
    }
}
