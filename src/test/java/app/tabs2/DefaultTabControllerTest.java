package app.tabs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.tab.Tab;
import app.tabs.BundleTab;
import app.webview2.TabWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultTabControllerTest {

    private static BundleTab entry(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        return new BundleTab(bundle);
    }

    // A background tab makes its view only when selected; closing the current tab selects its left
    // neighbour and destroys the closed tab's view.
    @Test
    public void newTabAndCloseTab() {
        DefaultTabController tabs = new DefaultTabController(RuntimeEnvironment.getApplication(), TabWebView::new);
        Tab first = tabs.insertTab(entry("https://example.com/1"), -1, true);
        Tab second = tabs.insertTab(entry("https://example.com/2"), -1, false);
        assertNull(second.getWebView());
        assertEquals(0, tabs.getCurrentIndex());

        assertTrue(tabs.select(1));
        TabWebView secondView = second.getWebView();
        assertEquals("https://example.com/2", shadowOf(secondView).getLastLoadedUrl());

        assertTrue(tabs.removeAt(1));
        assertEquals(1, tabs.size());
        assertEquals(first, tabs.getCurrent());
        assertTrue(shadowOf(secondView).wasDestroyCalled());
    }
}
