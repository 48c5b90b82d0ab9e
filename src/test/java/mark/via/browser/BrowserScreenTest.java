package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import app.di.AppAccessor;
import app.model.HistoryItem;
import app.popup.RecyclerListFragment;
import app.resources.ids.R;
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
     * Taps the address bar, types text and taps Go.
     */
    private static void type(BrowserFragment fragment, String text) {
        SystemClock.sleep(1000);
        fragment.addressBar.findViewById(SecureAddressBar.TITLE_ID).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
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

    // The tab strip's add button opens a new tab; the tab counter opens the switcher, where a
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
        assertTrue(history.get(0).getTitle() != null);
    }
}
