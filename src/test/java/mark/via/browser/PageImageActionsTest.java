package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.bridge.ColorResolver;
import app.resources.ids.IdRes;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;
import unnamed.QrCodeUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PageImageActionsTest {

    public static Dialog waitForDialog(Dialog before) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != before) {
                return ShadowDialog.getLatestDialog();
            }
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    // A long press on an image of the page opens the image menu; "scan QR code" has the page
    // fetch the image (it answers with the image as a data URL, action 119), and the code the
    // image holds is shown.
    @Test
    public void longPressOnAnImageDecodesItsQrCode() throws Exception {
        app.storage.WebViewSettings settings = app.di.AppAccessor.getPreferences();
        app.storage.WebSettingsFlags flags = settings.getFlags();
        flags.setJavaScriptEnabled(true); // the page fetches the image itself only with JavaScript on
        settings.setFlags(flags);
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/gallery");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        String image = "https://www.example.org/code.png";
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));

        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        menu.performItemClick(menu.getChildAt(4), 4, menu.getAdapter().getItemId(4));
        BrowserTab presenter = (BrowserTab) fragment.presenter;
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("action:119"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        QrCodeUtils.encodeQrCode("https://www.example.org/from-qr", 256).compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Dialog before = ShadowDialog.getLatestDialog();
        ((ColorResolver) shadowOf(webView).getJavascriptInterface("via")).postMessage(presenter.secret,
                new org.json.JSONObject().put("action", 119).put("url", image).put("data", data).toString());
        Dialog result = waitForDialog(before);
        assertEquals("https://www.example.org/from-qr", ((TextView) result.findViewById(IdRes.message)).getText().toString());
    }
}
