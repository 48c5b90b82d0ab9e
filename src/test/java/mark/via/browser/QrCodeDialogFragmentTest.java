package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import unnamed.QrCodeUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class QrCodeDialogFragmentTest {

    // The menu's QR code item shows the page's URL drawn as a QR code, which reads back as the URL.
    @Test
    public void menuShowsThePagesQrCode() throws Exception {
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/page");
        fragment.runMenuItem(15);
        shadowOf(Looper.getMainLooper()).idle();
        QrCodeDialogFragment dialog = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (androidx.fragment.app.Fragment f : fragment.getParentFragmentManager().getFragments()) {
                if (f instanceof QrCodeDialogFragment) {
                    dialog = (QrCodeDialogFragment) f;
                }
            }
            if (dialog != null && dialog.qrBitmap != null) {
                break;
            }
            Thread.sleep(20);
        }
        assertNotNull(dialog);
        Bitmap bitmap = ((BitmapDrawable) dialog.imageView.getDrawable()).getBitmap();
        assertEquals("https://www.example.org/page", QrCodeUtils.decodeQrCode(bitmap));
    }
}
