package app.bookmarks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewScriptRunnerTest {

    // A script runs in the page; a string result comes back unquoted, an empty script is refused.
    @Test
    public void scriptResultComesBackUnquoted() {
        WebView webView = new WebView(ApplicationProvider.getApplicationContext());
        WebViewScriptRunner runner = new WebViewScriptRunner(webView);
        String[] got = new String[2];
        runner.evaluateJavaScript("document.title", (result, error) -> {
            got[0] = result;
            got[1] = error;
            return kotlin.Unit.INSTANCE;
        });
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertEquals("document.title", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Say \\\"hi\\\" \"");
        assertEquals("Say \"hi\"", got[0]);
        assertNull(got[1]);

        runner.evaluateJavaScript("", (result, error) -> {
            got[0] = result;
            got[1] = error;
            return kotlin.Unit.INSTANCE;
        });
        assertNull(got[0]);
        assertEquals("Script is empty", got[1]);
    }
}
