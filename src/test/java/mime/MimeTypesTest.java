package mime;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MimeTypesTest {

    // Downloads and uploads name the type of a file from its extension, any case, or fall back.
    @Test
    public void extensionGivesTypeOrTheCallersDefault() {
        assertEquals("image/png", MimeTypes.getMimeType("PNG", "application/octet-stream"));
        assertEquals("application/octet-stream", MimeTypes.getMimeType("zzq", "application/octet-stream"));
        assertEquals("image/*", MimeTypes.getMimeTypeOrDefault("", "image/*"));
    }
}
