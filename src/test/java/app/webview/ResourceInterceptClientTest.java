package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.webview2.TabWebView;
import contentfilter.ContentFilter;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceInterceptClientTest {

    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // The browser screen hands its tabs' requests to the presenter's content filter: an ad gets
    // the empty response, the blocker stylesheet the finished page links carries the page's
    // element-hiding rules, and other requests go to the network.
    @Test
    public void tabRequestsGoThroughTheContentFilter() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File custom = new File(context.getFilesDir(), "custom.txt");
        try (OutputStream out = new FileOutputStream(custom)) {
            out.write("||ads.example.com^\nexample.org##.ad-box\n".getBytes(StandardCharsets.UTF_8));
        }
        ContentFilter filter = ContentFilter.create(context, custom.getPath(),
                new File(context.getFilesDir(), "subscribed.txt").getPath(), false, 120);
        filter.reloadAllFilters();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BrowserFragment fragment = new BrowserFragment();
        fragment.presenter = new ResourceInterceptClient.ResourceInterceptCallback() {
            public void onAdBlockStateChanged(boolean isAdBlockEnabled) {
            }

            public WebResourceResponse interceptResourceRequest(WebResourceRequest request, String url, String baseUrl) {
                return filter.interceptRequest(request, url, baseUrl);
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        String page = "https://www.example.org/page";
        client.onPageStarted(webView, page, null);
        assertSame(ContentFilter.EMPTY_TEXT_RESPONSE,
                client.shouldInterceptRequest(webView, request("https://ads.example.com/x.js")));
        assertNull(client.shouldInterceptRequest(webView, request("https://www.example.org/app.js")));

        client.onPageFinished(webView, page);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("https://www.example.org/via_inject_blocker.css"));
        WebResourceResponse css = client.shouldInterceptRequest(webView, request("https://www.example.org/via_inject_blocker.css"));
        assertEquals("text/css", css.getMimeType());
        assertEquals(".ad-box{display:none!important}\n", new String(css.getData().readAllBytes(), StandardCharsets.UTF_8));
    }
}
