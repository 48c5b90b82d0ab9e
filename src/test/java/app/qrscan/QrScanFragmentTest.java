package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class QrScanFragmentTest {

    // The menu's scan item opens the scanner over the browser screen; the code the camera reads
    // closes it, and the web address it holds opens in a new tab.
    @Test
    public void scannedAddressOpensInANewTab() {
        BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        browser.runMenuItem(34);
        shadowOf(Looper.getMainLooper()).idle();
        QrScanFragment scanner = null;
        for (Fragment f : browser.getParentFragmentManager().getFragments()) {
            if (f instanceof QrScanFragment) {
                scanner = (QrScanFragment) f;
            }
        }
        assertNotNull(scanner);

        scanner.scanCallback.barcodeResult(new BarcodeResult(
                new Result("https://www.example.org/scanned", null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, browser.getTabController().size());
        assertEquals("https://www.example.org/scanned", browser.getTabController().getCurrent().getUrl());
    }
}
