package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlUtilsTest {

    // Saving an image from a data URL names its type from the header and writes the decoded bytes.
    @Test
    public void dataUrlGivesItsTypeAndDecodedContent() throws Exception {
        String url = "data:image/PNG;base64,iVBORw==";
        assertEquals("image/png", UrlUtils.getDataUrlMimeType(url));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(UrlUtils.writeDataUrl(url, out));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, out.toByteArray());

        out.reset();
        assertTrue(UrlUtils.writeDataUrl("data:,a%20b", out));
        assertEquals("a b", out.toString("UTF-8"));
        assertEquals("text/plain", UrlUtils.getDataUrlMimeType("data:,a%20b"));

        assertFalse(UrlUtils.writeDataUrl("https://example.com/a.png", out));
        assertEquals(null, UrlUtils.getDataUrlMimeType("https://example.com/a.png"));
    }
}
