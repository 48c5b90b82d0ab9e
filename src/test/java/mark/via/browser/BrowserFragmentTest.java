package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.webview2.TabWebView;

@RunWith(RobolectricTestRunner.class)

public class BrowserFragmentTest {

    private static boolean back(BrowserFragment fragment) {
        boolean down = fragment.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        boolean up = fragment.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(down, up);
        return up;
    }

    // The screen loads its URL in a tab shown full screen; a VIEW intent opens a new tab; back goes
    // back in the page history, then closes the tab, and is left to the activity on the last tab.
    @Test
    public void opensUrlsInTabsAndBackClosesThem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Bundle arguments = new Bundle();
        arguments.putString(BrowserFragment.KEY_URL, "https://example.com/a");
        FragmentUtils.showFragment(activity, BrowserFragment.class, arguments, BrowserFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BrowserFragment.class.getName());

        TabWebView first = fragment.getTabController().getCurrent().getWebView();
        assertEquals("https://example.com/a", shadowOf(first).getLastLoadedUrl());
        assertSame(fragment.webContainer, first.getParent());
        assertTrue(fragment.canHandleKeys());

        assertTrue(fragment.handlesIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/b"))));
        assertFalse(fragment.handlesIntent(new Intent(Intent.ACTION_MAIN)));
        assertEquals(2, fragment.getTabController().size());
        TabWebView second = fragment.getTabController().getCurrent().getWebView();
        assertEquals("https://example.com/b", shadowOf(second).getLastLoadedUrl());
        assertSame(fragment.webContainer, second.getParent());
        assertEquals(1, fragment.webContainer.getChildCount());

        fragment.openUrl("https://example.com/c", false);
        assertEquals("https://example.com/c", shadowOf(second).getLastLoadedUrl());
        shadowOf(second).setCanGoBack(true);
        assertTrue(back(fragment));
        assertEquals(1, shadowOf(second).getGoBackInvocations());
        assertEquals(2, fragment.getTabController().size());

        shadowOf(second).setCanGoBack(false);
        assertTrue(back(fragment));
        assertEquals(1, fragment.getTabController().size());
        assertSame(fragment.webContainer, first.getParent());
        assertFalse(back(fragment));
    }
}
