package mark.via;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    // The handler BrowserApp installs at start shows an uncaught exception in a toast and reports
    // it; an undeliverable RxJava error is reported without a toast.
    @Test
    public void crashesAtStartAreShownAndReported() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("boom"));
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("UncaughtException");
        assertEquals(1, reports.size());
        assertEquals("boom", reports.get(0).msg);

        ShadowToast.reset();
        RxJavaPlugins.onError(new IllegalArgumentException("lost"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("lost", ShadowLog.getLogsForTag("UncaughtException").get(1).msg);
    }
}
