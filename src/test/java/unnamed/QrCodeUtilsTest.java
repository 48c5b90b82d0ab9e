package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeUtilsTest {

    // The downloads screen reads a link from a QR image through decodeQrCode: a code made by
    // encodeQrCode reads back as its text, and the bitmap is recycled after the read.
    @Test
    public void readsBackTheTextItEncoded() {
        String url = "https://example.org/file.zip?id=42";
        Bitmap code = QrCodeUtils.encodeQrCode(url, 300);
        assertEquals(300, code.getWidth());
        assertEquals(url, QrCodeUtils.decodeQrCode(code));
        assertTrue(code.isRecycled());
    }

    // No bitmap, or one without a code, gives an empty text rather than null.
    @Test
    public void givesEmptyTextWithoutACode() {
        assertEquals("", QrCodeUtils.decodeQrCode(null));
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        assertEquals("", QrCodeUtils.decodeQrCode(blank));
    }
}
