package download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.location.store.LocationStore;
import app.location.store.LocationStoreImpl;

import config.DownloadConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.DownloadInfo;
import model.DownloadStatus;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadQueueTest {

    // A queued task is probed, split in two ranges (the server takes ranges) and written whole;
    // a screen that listens hears it complete.
    @Test
    public void queuedDownloadFetchesTwoRangesIntoTheFile() throws Exception {
        final byte[] body = new byte[1536 * 1024];
        new Random(7).nextBytes(body);
        final Set<String> ranges = ConcurrentHashMap.newKeySet(); // the server answers each range on its own thread
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
                if (m == null || !m.matches()) {
                    return new MockResponse().setHeader("Content-Type", "application/zip")
                            .setHeader("Accept-Ranges", "bytes").setBody(new Buffer().write(body));
                }
                ranges.add(range);
                int start = Integer.parseInt(m.group(1));
                int end = Integer.parseInt(m.group(2));
                return new MockResponse().setResponseCode(206).setHeader("Content-Type", "application/zip")
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                        .setBody(new Buffer().write(body, start, end - start + 1));
            }
        });
        server.start();
        LocationStore downloads = LocationStoreImpl.getInstance(ApplicationProvider.getApplicationContext());
        final List<Integer> heard = new ArrayList<>();
        downloads.addFilter((task, previous, state) -> heard.add(state));
        File file = download(server, "a.zip");

        assertEquals(2, ranges.size());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertTrue(heard.contains(DownloadStatus.COMPLETED));
        assertTrue(!downloads.isPaused());
    }

    // A server that says it takes ranges but answers a range with the whole file (streamed, with
    // no length): the task still writes the file as it is.
    @Test
    public void serverIgnoringRangesStillGivesTheWholeFile() throws Exception {
        final byte[] body = new byte[1536 * 1024];
        new Random(8).nextBytes(body);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse whole = new MockResponse().setHeader("Content-Type", "application/zip")
                        .setHeader("Accept-Ranges", "bytes");
                return request.getHeader("Range") == null ? whole.setBody(new Buffer().write(body))
                        : whole.setChunkedBody(new Buffer().write(body), 8192);
            }
        });
        server.start();
        File file = download(server, "b.zip");

        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    // Queues the server's file for two connections, waits until the queue lets go of its task and
    // checks that it completed; returns the file written.
    private static File download(MockWebServer server, String name) throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        LocationStore downloads = LocationStoreImpl.getInstance(context);
        DownloadConfig config = DownloadConfig.getInstance();
        File file = new File(context.getCacheDir(), name);
        DownloadInfo info = new DownloadInfo();
        info.setFileName(name);
        info.setUrl(server.url("/" + name).toString());
        info.setFileUri(Uri.fromFile(file));
        info.setConnectionCount(2);
        info.setStatus(DownloadStatus.QUEUED);

        long id = downloads.getId(info);
        long deadline = System.currentTimeMillis() + 20000;
        // The queue lets go of a task just after its state is stored as COMPLETED.
        while ((DownloadStatus.isInProgress(config.getTaskStore().getTask(id).getState()) || downloads.isPaused())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
        assertEquals(DownloadStatus.COMPLETED, config.getTaskStore().getTask(id).getState());
        return file;
    }
}
