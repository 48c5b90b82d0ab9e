package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.ColorResolver;
import app.resources.ids.IdRes;
import app.webview2.TabWebView;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class WebViewConfiguratorTest {

    public static BrowserFragment showBrowser(String url) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Bundle arguments = new Bundle();
        arguments.putString(BrowserFragment.KEY_URL, url);
        FragmentUtils.showFragment(activity, BrowserFragment.class, arguments, BrowserFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
    }

    // A tab's web view of the browser screen is set up by the app's page clients: the page
    // scripts' bridges, the settings of the page's site, the download listener, and a page's
    // alert shows the app's dialog, which answers the page when it is closed.
    @Test
    public void tabsGetThePageClients() {
        BrowserFragment fragment = showBrowser("https://www.example.org/page");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();

        assertTrue(shadowOf(webView).getJavascriptInterface("via") instanceof ColorResolver);
        assertNotNull(shadowOf(webView).getJavascriptInterface("via_gm"));
        assertNotNull(shadowOf(webView).getDownloadListener());
        assertEquals(fragment.tabs.getDefaultTag(), webView.getTag(WebViewConfigurator.TAG_USER_AGENT));
        assertEquals(fragment.tabs.getTextSize(), webView.getSettings().getTextZoom());

        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult()) {
        };
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        assertTrue(chrome.onJsAlert(webView, "https://www.example.org/page", "Hello", result));
        ShadowDialog.getLatestDialog().findViewById(IdRes.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
    // An SSL error of the page asks the user; "OK" with "remember" ticked lets the page load, and
    // the next error of the same site goes through without asking.
    @Test
    public void sslErrorChoiceIsRemembered() {
        BrowserFragment fragment = showBrowser("https://self-signed.example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        int[] proceeded = {0};
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0]++;
            }
        };
        android.net.http.SslError error = new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
                new android.net.http.SslCertificate("self-signed.example.org", "self", "1/1/20", "1/1/40"),
                "https://self-signed.example.org/");

        client.onReceivedSslError(webView, handler, error);
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) prompt.findViewById(IdRes.checkBox)).setChecked(true);
        prompt.findViewById(IdRes.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, proceeded[0]);

        client.onReceivedSslError(webView, handler, error);
        assertEquals(2, proceeded[0]);
        assertTrue(prompt == ShadowDialog.getLatestDialog());
    }
}
