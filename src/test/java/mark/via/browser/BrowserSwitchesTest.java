package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import adblock.model.Subscription;
import app.browser.menu.BrowserMenuFragment;
import app.readaloud.ReadAloudQueue;
import app.di.AppAccessor;
import app.filters.ui.ContentBlockFragment;
import app.filters.ui.SubscriptionFragment;
import app.list.CheckableItem;
import app.list.ListItem;
import app.resources.ids.ArrayRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.PluralsRes;
import app.resources.ids.ResourceIds;
import app.settings.ui.AdBlockFragment;
import app.settings.ui.ToggleSettingsFragment;
import app.ui.SettingsHost;
import app.webview.ResourceInterceptClientTest;
import app.webview2.TabWebView;
import mark.via.service.ReadAloudService;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testing.Ui;
import ui.ThemeDrawables;

/** The browser screen's switches, each tried from the start: the menu's toggles and what they reach. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSwitchesTest {

    private static Fragment top(BrowserFragment fragment) {
        ShadowLooper.idleMainLooper();
        List<Fragment> all = fragment.requireActivity().getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /** Settings (the menu's settings button), then the row titled title, then the row with this id. */
    static Fragment openSetting(BrowserFragment fragment, int title, int id) {
        fragment.onMenuResult(21, 1);
        app.ui.SettingsSearchFragment root = (app.ui.SettingsSearchFragment) top(fragment);
        SettingsHost.row(root.recyclerView, item -> ((ListItem) item).getTitle().equals(root.getString(title))).itemView.performClick();
        Fragment screen = top(fragment);
        SettingsHost.row(((app.fragment.ListPageFragment) screen).recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == id).itemView.performClick();
        return top(fragment);
    }

    // Ad block (menu 28) is the one switch of the blocker: off, the tab's ad request goes to the
    // network; the content block row (Settings, General) shows it off, and turns it on again.
    @Test
    public void adBlockSwitchAndContentBlockRowAreOne() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceRequest ad = ResourceInterceptClientTest.request("https://ads.example.com/a.js");
        assertNotNull(client.shouldInterceptRequest(webView, ad));
        fragment.onMenuResult(28, 1);
        assertNull(client.shouldInterceptRequest(webView, ad));

        ContentBlockFragment screen = (ContentBlockFragment) openSetting(fragment, ResourceIds.settings_general, 4);
        CheckableItem row = (CheckableItem) screen.adapter.getItems().get(0);
        assertFalse(row.isChecked2());
        assertEquals(screen.getString(ResourceIds.disabled), row.getSummary());
        SettingsHost.row(screen.recyclerView, item -> item == row).itemView.performClick();
        assertTrue(AppAccessor.getPreferences().getFlags().isItem28Active());
        assertNotNull(client.shouldInterceptRequest(webView, ad));
    }

    // The site's ad-block row (menu 26, row 15) off lets its pages' ads through while ad block is
    // on, other sites' stay blocked; Site settings' ad-block list shows the site allowed and the
    // global switch on, and its switch turns ad block off.
    @Test
    public void siteAdBlockRowDecidesForItsPagesAndTheListAgrees() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        BrowserScreenTest.choose(BrowserScreenTest.openSitePage(fragment), 15, 2);
        fragment.getParentFragmentManager().popBackStackImmediate();
        WebResourceRequest ad = ResourceInterceptClientTest.request("https://ads.example.com/a.js");
        client.onPageStarted(webView, "https://example.org/", null);
        assertNull(client.shouldInterceptRequest(webView, ad));
        client.onPageStarted(webView, "https://example.net/", null);
        assertNotNull(client.shouldInterceptRequest(webView, ad));

        Fragment site = openSetting(fragment, ResourceIds.settings_general, 5);
        SettingsHost.row(((app.fragment.ListPageFragment) site).recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 13).itemView.performClick();
        ToggleSettingsFragment list = (ToggleSettingsFragment) top(fragment);
        assertTrue(((CheckableItem) list.adapter.getItems().get(0)).isChecked2());
        assertEquals(List.of("example.org"), list.viewModel.getRules().getGroupZero());
        SettingsHost.row(list.recyclerView, item -> item instanceof CheckableItem).itemView.performClick();
        assertFalse(AppAccessor.getPreferences().getFlags().isItem28Active());
    }

    // Site settings' Ad block screen (row 12): its switch shows ad block on; a tap turns ad block
    // off (menu 28 unchecked, the ad request passes), another turns it on again.
    @Test
    public void adBlockScreenSwitchIsTheGlobalAdBlock() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceRequest ad = ResourceInterceptClientTest.request("https://ads.example.com/a.js");
        Fragment site = openSetting(fragment, ResourceIds.settings_general, 5);
        SettingsHost.row(((app.fragment.ListPageFragment) site).recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 12).itemView.performClick();
        AdBlockFragment screen = (AdBlockFragment) top(fragment);
        assertTrue(((CheckableItem) screen.adapter.getItems().get(0)).isChecked2());
        SettingsHost.row(screen.recyclerView, item -> item instanceof CheckableItem).itemView.performClick();
        assertFalse(openMenu(fragment).findItem(28).isChecked());
        assertNull(client.shouldInterceptRequest(webView, ad));
        SettingsHost.row(screen.recyclerView, item -> item instanceof CheckableItem).itemView.performClick();
        assertTrue(openMenu(fragment).findItem(28).isChecked());
        assertNotNull(client.shouldInterceptRequest(webView, ad));
    }

    // Settings, Content block, Subscriptions: the update interval row, the loaded subscriptions and
    // the Add and Update buttons show; a subscription added by the URL it is served at here comes
    // into the list, and its Update (the row's menu) fetches its rules and its title, which its row
    // shows at once with the rule count and the time.
    @Test
    public void subscriptionsScreenAddsAndUpdates() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("! Title: Local list\n||local-ads.example^\n"));
        server.start();
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        ContentBlockFragment block = (ContentBlockFragment) openSetting(fragment, ResourceIds.settings_general, 4);
        SettingsHost.row(block.recyclerView, item -> ((ListItem) item).getId() == 4).itemView.performClick();
        SubscriptionFragment screen = (SubscriptionFragment) top(fragment);
        Ui.waitFor(() -> !screen.adapter.getItems().isEmpty());
        assertEquals(screen.getResources().getStringArray(ArrayRes.update_intervals)[screen.getFilterIndex()],
                ((ListItem) screen.adapter.getItems().get(0)).getSummary());
        int loaded = screen.subscriptions.size();
        assertTrue(loaded > 0 && screen.adapter.getItems().size() == loaded + 2);
        ArrayList<View> add = new ArrayList<>();
        screen.getView().findViewsWithText(add, screen.getString(ResourceIds.add), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertNotNull(BrowserScreenTest.findText(screen.getView(), screen.getString(ResourceIds.update)));

        add.get(0).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Ui.clickInDialog(screen.getString(ResourceIds.custom_subscription));
        String url = server.url("/list.txt").toString();
        Ui.dialogEdits().get(0).setText(url);
        Ui.clickInDialog("OK");
        assertEquals(loaded + 1, screen.subscriptions.size());
        int row = screen.adapter.getItems().size() - 1;
        Subscription added = (Subscription) screen.adapter.getItems().get(row);
        assertEquals(url, added.getUrl());
        Ui.row(screen.recyclerView, row).itemView.performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(IdRes.list))
                .performItemClick(null, 1, 1); // update
        Ui.waitFor(() -> "Local list".equals(added.getName()));
        View item = Ui.row(screen.recyclerView, row).itemView;
        assertNotNull(BrowserScreenTest.findText(item, "Local list"));
        assertNotNull(BrowserScreenTest.findText(item, screen.getString(ResourceIds.rules_summary,
                screen.getResources().getQuantityString(PluralsRes.rules_count, 1, 1),
                screen.getString(ResourceIds.last_updated, screen.getString(ResourceIds.justNow)))));
        assertEquals("/list.txt", server.takeRequest().getPath());
        server.shutdown();
    }

    // Private mode (menu 5): the address bar's connection icon shows the mode the settings hold,
    // at once when it is switched and on the pages loaded after.
    @Test
    public void privateModeShowsInTheAddressBar() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        boolean on = AppAccessor.getPreferences().getFlags().isIncognitoMode();
        assertEquals(connectionIcon(on), shownIcon(fragment));
        fragment.onMenuResult(5, 1);
        assertEquals(connectionIcon(!on), shownIcon(fragment));
        fragment.openUrl("https://example.org/b", false);
        assertEquals(connectionIcon(!on), shownIcon(fragment));
    }

    private static int connectionIcon(boolean incognito) {
        return incognito ? DrawableRes.icConnectionIncognito : DrawableRes.icConnectionSecure;
    }

    private static int shownIcon(BrowserFragment fragment) {
        return shadowOf(fragment.addressBar.secureIcon.getDrawable()).getCreatedFromResId();
    }

    // Page theme colour: the top bar (the window behind it) takes the colour sampled from the page
    // (Robolectric's web view draws no page, so a child view paints its pixel, a colour not the accent);
    // a page without one gives the default (the accent) back, and with theme colours off in the
    // settings a page's stored colour stays off the bar.
    @Test
    public void pageThemeColourReachesTheBar() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        BackgroundLayout layout = fragment.backgroundLayout;
        assertSame(layout.background, fragment.requireActivity().getWindow().getDecorView().getBackground());
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        Bitmap page = Bitmap.createBitmap(new int[] {0xff4caf50}, 1, 1, Bitmap.Config.ARGB_8888);
        webView.addView(new View(webView.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawBitmap(page, 0, 0, null);
            }
        }, -1, -1);
        client.onPageFinished(webView, "https://example.org/");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0xff4caf50, layout.background.getBorderColor());

        client.onPageStarted(webView, "https://other.example/", null);
        assertEquals(ThemeDrawables.getAccentColor(webView.getContext()), layout.background.getBorderColor());
        ((app.storage.WebViewSettingsImpl) AppAccessor.getPreferences()).writeBoolean("theme_color_disabled", true);
        client.onPageStarted(webView, "https://example.org/", null);
        assertEquals(0, layout.background.getBorderColor());
    }

    // The menu's checks of reader mode (16) and read aloud (36) show what is on: reader mode
    // entered on the page, the page read aloud by the read-aloud service.
    @Test
    public void menuChecksShowReaderModeAndReadAloud() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/story");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        assertFalse(openMenu(fragment).findItem(16).isChecked());
        fragment.onMenuResult(16, 1);
        ReadModeControllerTest.answer(webView, "1");
        ReadModeControllerTest.answer(webView, "0");
        assertTrue(openMenu(fragment).findItem(16).isChecked());

        assertFalse(openMenu(fragment).findItem(36).isChecked());
        fragment.runMenuItem(36);
        ReadModeControllerTest.answer(webView, "{\"reader\":false,\"text\":[\"One line.\"]}");
        // The device's speech engine comes up; the service plays what the screen sent it.
        shadowOf(ReadAloudQueue.getInstance(fragment.requireContext()).getStorage().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Intent play = shadowOf((Application) fragment.requireContext().getApplicationContext()).getNextStartedService();
        Robolectric.buildService(ReadAloudService.class, play).create().get().onStartCommand(play, 0, 1);
        assertTrue(openMenu(fragment).findItem(36).isChecked());
    }

    private static BrowserMenuFragment openMenu(BrowserFragment fragment) {
        BrowserMenuFragment open = (BrowserMenuFragment) fragment.getParentFragmentManager().findFragmentByTag(BrowserFragment.MENU_TAG);
        if (open != null) {
            open.dismissNow();
        }
        fragment.showMenu(); // the tool bar's menu button
        ShadowLooper.idleMainLooper();
        return (BrowserMenuFragment) fragment.getParentFragmentManager().findFragmentByTag(BrowserFragment.MENU_TAG);
    }
}
