package download.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import model.DownloadInfo;
import model.DownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDatabaseTest {

    // The queue starts what the store lists as waiting; a stored task keeps its page, probe
    // result and file.
    @Test
    public void waitingTasksComeBackWithWhatTheyKnow() {
        DownloadDatabase store = new DownloadDatabase(ApplicationProvider.getApplicationContext());
        DownloadInfo queued = new DownloadInfo();
        queued.setFileName("a.zip");
        queued.setUrl("https://example.com/a.zip");
        queued.setReferrer("https://example.com/page");
        queued.setResolved(true);
        queued.setFileUri(Uri.parse("file:///sdcard/Download/a.zip"));
        queued.setStatus(DownloadStatus.QUEUED);
        DownloadInfo paused = new DownloadInfo();
        paused.setFileName("b.zip");
        paused.setStatus(DownloadStatus.PAUSED);
        long id = store.insertTask(queued);
        assertTrue(id > 0);
        assertTrue(store.insertTask(paused) > 0);

        List<DownloadInfo> waiting = store.getTasksByState(
                new int[]{DownloadStatus.QUEUED, DownloadStatus.WAITING_FOR_NETWORK});
        assertEquals(1, waiting.size());
        DownloadInfo read = waiting.get(0);
        assertEquals(id, read.getId());
        assertEquals("https://example.com/page", read.getBackupUrl());
        assertTrue(read.isResolved());
        assertEquals("file:///sdcard/Download/a.zip", read.getFilePath());
        store.close();
    }
}
