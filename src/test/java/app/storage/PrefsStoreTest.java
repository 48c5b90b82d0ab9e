package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsStoreTest {

    @Test
    public void settingsStoreKeepsValuesAcrossANewInstance() {
        Context context = ApplicationProvider.getApplicationContext();
        PrefsStore first = new PrefsStore(context, "settings");
        first.putInt("tab_mode", 3);
        first.putLong("last_update_scripts", 1234L);
        assertTrue(first.putStringNow("password_secret", "s3cret"));
        // An empty key is refused, not stored under "".
        assertFalse(first.putStringNow("", "lost"));

        PrefsStore second = new PrefsStore(context, "settings");
        assertEquals(3, second.getInt("tab_mode", 1));
        assertEquals(1234L, second.getLong("last_update_scripts", 0L));
        assertEquals("s3cret", second.getString("password_secret", null));
        assertFalse(second.contains(""));
        // Another store name is another file.
        assertEquals(1, new PrefsStore(context, "features").getInt("tab_mode", 1));
    }
}
