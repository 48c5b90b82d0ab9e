package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import download.db.DownloadDatabase;
import model.DownloadInfo;
import model.DownloadStatus;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTasksTest {

    private static long record(DownloadDatabase store, String url, long createdAt) {
        DownloadInfo task = new DownloadInfo();
        task.setFileName(url.substring(url.lastIndexOf('/') + 1));
        task.setUrl(url);
        task.setReferrer("https://example.com/page");
        task.setCreatedAt(createdAt);
        task.setStatus(DownloadStatus.QUEUED);
        return store.insertTask(task);
    }

    // As Shell runs it: a recorded download not probed yet is probed with its page as Referer;
    // a 2xx answer keeps it queued as probed, an error status fails it.
    @Test
    public void recordedTaskIsProbedThenKeptOrFailed() throws Exception {
        List<String> referers = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            referers.add(exchange.getRequestHeaders().getFirst("Referer"));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/a.zip") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = ApplicationProvider.getApplicationContext();
        DownloadDatabase store = new DownloadDatabase(context);
        long first = record(store, base + "/a.zip", 1);
        long second = record(store, base + "/gone.zip", 2);
        try {
            DownloadTasks.PendingTask pending = DownloadTasks.loadPending(context);
            assertEquals(first, pending.getTask().getId());
            assertTrue(pending.needsInfo());
            DownloadTasks.handleWithInfo(context, pending, DownloadTasks.fetchInfo(context, pending).getStatus());
            assertEquals("https://example.com/page", referers.get(0));
            assertTrue(store.getTask(first).isResolved());
            assertEquals(DownloadStatus.QUEUED, store.getTask(first).getStatus());

            pending = DownloadTasks.loadPending(context);
            assertEquals(second, pending.getTask().getId());
            DownloadTasks.handleWithInfo(context, pending, DownloadTasks.fetchInfo(context, pending).getStatus());
            assertEquals(DownloadStatus.FAILED, store.getTask(second).getStatus());

            pending = DownloadTasks.loadPending(context);
            assertEquals(first, pending.getTask().getId());
            assertFalse(pending.needsInfo());
            DownloadTasks.handleMissingInfo(context, pending);
        } finally {
            server.stop(0);
            store.close();
        }
    }
}
