package mark.via.browser;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.valmeno.support.utils.FragmentUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.FileUtils;
import app.webview.ResourceInterceptClientTest;
import app.webview2.TabWebView;
import contentfilter.ContentFilter;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class BrowserPresenterTest {

    // Under the app, the browser screen gets its presenter from the app component, and a tab's
    // request matching a rule of the app's content filter gets the empty response.
    @Test
    public void theAppsPresenterBlocksAdsInTabs() throws Exception {
        File custom = new File(FileUtils.getCustomFile(ApplicationProvider.getApplicationContext()));
        custom.getParentFile().mkdirs();
        Files.write(custom.toPath(), "||ads.example.com^\n".getBytes(StandardCharsets.UTF_8));
        BrowserApp.getAppComponent().getCore().reloadAllFilters();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Bundle arguments = new Bundle();
        arguments.putString(BrowserFragment.KEY_URL, "https://www.example.org/page");
        FragmentUtils.showFragment(activity, BrowserFragment.class, arguments, BrowserFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BrowserFragment.class.getName());
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, "https://www.example.org/page", null);
        assertSame(ContentFilter.EMPTY_TEXT_RESPONSE,
                client.shouldInterceptRequest(webView, ResourceInterceptClientTest.request("https://ads.example.com/x.js")));
        assertNull(client.shouldInterceptRequest(webView, ResourceInterceptClientTest.request("https://www.example.org/app.js")));
    }
}
