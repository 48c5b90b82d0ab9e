package logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import app.ui2.FileLogTree;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void uproot() {
        Logger.trees.clear();
    }

    // As BrowserApp plants it: a file tree that keeps warnings and errors.
    @Test
    public void plantedFileTreeWritesWarningsAndErrors() throws Exception {
        File file = new File(folder.getRoot(), "log.txt");
        Logger.plant(new FileLogTree(file.getPath(), 5));

        Logger.debug("opened %d tabs", 3);
        Logger.warn("cannot copy file from %s to %s", "a", "b");
        Logger.error(new IllegalStateException("broken"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        String text = "";
        for (int i = 0; i < 100 && !text.contains("broken"); i++) {
            Thread.sleep(20);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("W/(") && text.contains("cannot copy file from a to b"));
        assertTrue(text, text.contains("E/(") && text.contains("java.lang.IllegalStateException: broken"));
        assertFalse(text, text.contains("opened"));
    }
}
