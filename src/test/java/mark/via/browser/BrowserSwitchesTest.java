package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.di.AppAccessor;
import app.filters.ui.ContentBlockFragment;
import app.list.CheckableItem;
import app.list.ListItem;
import app.resources.ids.ResourceIds;
import app.ui.SettingsHost;
import app.webview.ResourceInterceptClientTest;
import app.webview2.TabWebView;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The browser screen's switches, each tried from the start: the menu's toggles and what they reach. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSwitchesTest {

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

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
}
