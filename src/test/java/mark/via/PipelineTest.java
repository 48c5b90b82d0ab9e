package mark.via;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.resources.ids.R;

import mark.via.browser.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    @Test
    public void manifestAndAaptResourcesResolve() {
        Application app = ApplicationProvider.getApplicationContext();
        assertTrue(app instanceof BrowserApp);
        assertNotNull(BrowserApp.getAppComponent());
        assertEquals("mark.via.gp", app.getPackageName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("mark.via.gp");
        assertEquals("mark.via.Trampoline", launcher.getComponent().getClassName());
        assertEquals("Browser", app.getString(R.string.app_name));
    }

    @Test
    public void viewIntentStartsShellWhichOpensTheUrlOnceTheAgreementIsAccepted() {
        // With no WebView package installed Shell shows the WebView help screen instead.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"));
        Trampoline trampoline = Robolectric.buildActivity(Trampoline.class, view).setup().get();
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(Shell.class.getName(), next.getComponent().getClassName());
        assertTrue(trampoline.isFinishing());

        Shell shell = Robolectric.buildActivity(Shell.class, next).setup().get();
        // First run: the agreement stands before the browser.
        shell.findViewById(R.id.agree_accept).performClick();
        ShadowLooper.idleMainLooper();
        BrowserFragment browser = shell.getBrowserFragment();
        assertNotNull(browser);
        WebView page = findWebView(browser.requireView());
        assertEquals("https://example.org/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void agreementTextLeavesBackToTheScreen() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"))).setup().get();
        // The text only moves between its links; a Back press on it is not its to keep.
        assertFalse(shell.findViewById(R.id.tv_content).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
