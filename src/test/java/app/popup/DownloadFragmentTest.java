package app.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.drakeet.multitype.MultiTypeAdapter;
import com.valmeno.support.widget.TabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.di.AppAccessor;
import app.location.store.LocationStoreImpl;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;
import mark.via.browser.BrowserScreenTest;
import mark.via.download.DownloadActions;
import mark.via.download.DownloadListFragment;
import mark.via.download.DownloadNotifier;
import mark.via.receiver.DownloadReceiver;
import mark.via.service.DownloadService;
import model.DownloadInfo;
import model.DownloadStatus;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class DownloadFragmentTest {

    /**
     * FileProvider keeps the folders of the first test that used it in a static cache, while each
     * Robolectric test has folders of its own: the cache starts and ends each test empty.
     */
    @Before
    @After
    public void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static int rowOf(MultiTypeAdapter list, long id) {
        for (int i = 0; i < list.getItems().size(); i++) {
            if (((DownloadInfo) list.getItems().get(i)).getId() == id) return i;
        }
        return -1;
    }

    /** The downloads popup, opened by the browser screen's menu item, with its list inside. */
    private static DownloadListFragment openPopup() {
        return openPopup(WebViewConfiguratorTest.showBrowser("https://www.example.org/"));
    }

    private static DownloadListFragment openPopup(BrowserFragment browser) {
        browser.runMenuItem(6);
        DownloadListFragment[] list = new DownloadListFragment[1];
        Ui.waitFor(() -> {
            Fragment popup = browser.getPopup();
            if (popup instanceof DownloadFragment) {
                for (Fragment child : popup.getChildFragmentManager().getFragments()) {
                    if (child instanceof DownloadListFragment && child.getView() != null) list[0] = (DownloadListFragment) child;
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** A finished PDF download of the store, its file on the disk; its id. */
    private static long finishedPdf(Application context, File file) throws Exception {
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DownloadInfo done = new DownloadInfo();
        done.setFileName(file.getName());
        done.setUrl("https://example.com/" + file.getName());
        done.setMimeType("application/pdf");
        done.setFileUri(Uri.fromFile(file));
        done.setStatus(DownloadStatus.COMPLETED);
        return LocationStoreImpl.getInstance(context).cache.insertTask(done);
    }

    // The popup lists the store's downloads; deleting a finished one with "delete the file too"
    // ticked drops its row, its task and its file.
    @Test
    public void listsDownloadsAndDeletesOneWithItsFile() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getFilesDir(), "report.pdf");
        LocationStoreImpl store = LocationStoreImpl.getInstance(context);
        long id = finishedPdf(context, file);

        DownloadListFragment fragment = openPopup();
        MultiTypeAdapter list = (MultiTypeAdapter) Ui.findList(fragment.getView()).getAdapter();
        Ui.waitFor(() -> rowOf(list, id) >= 0);
        int row = rowOf(list, id);
        assertTrue(row >= 0);

        fragment.deleteTask(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(IdRes.checkBoxRow).performClick();
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
        Ui.waitFor(() -> rowOf(list, id) < 0);

        assertEquals(-1, rowOf(list, id));
        assertNull(store.cache.getTask(id));
        assertFalse(file.exists());
    }

    private static long finished(LocationStoreImpl store, String name) {
        DownloadInfo task = new DownloadInfo();
        task.setFileName(name);
        task.setUrl("https://example.com/" + name);
        task.setStatus(DownloadStatus.COMPLETED);
        return store.cache.insertTask(task);
    }

    // The search field narrows the list to the names that hold its text; in selection mode,
    // select all and delete remove every download shown.
    @Test
    public void searchNarrowsTheListAndSelectAllDeletes() {
        Application context = ApplicationProvider.getApplicationContext();
        LocationStoreImpl store = LocationStoreImpl.getInstance(context);
        long first = finished(store, "batch-1.pdf");
        long second = finished(store, "batch-2.zip");
        long other = finished(store, "other.txt");

        DownloadListFragment fragment = openPopup();
        MultiTypeAdapter list = (MultiTypeAdapter) Ui.findList(fragment.getView()).getAdapter();
        Ui.waitFor(() -> rowOf(list, other) >= 0);
        Ui.find(fragment.getView(), EditText.class).setText("batch-");
        Ui.waitFor(() -> rowOf(list, other) < 0);
        assertEquals(2, list.getItemCount());

        TabBar actions = Ui.find(fragment.getView(), TabBar.class);
        actions.findTab(IdRes.action_select).performClick();
        actions.findTab(IdRes.action_select_all).performClick();
        actions.findTab(IdRes.action_delete).performClick();
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
        Ui.waitFor(() -> list.getItemCount() == 0);

        assertEquals(0, list.getItemCount());
        assertNull(store.cache.getTask(first));
        assertNull(store.cache.getTask(second));
        assertEquals("other.txt", store.cache.getTask(other).getTitle());
    }

    /** The device online, with a download folder set; the folder. */
    private static File onlineWithFolder(Application context) {
        online(context);
        File folder = new File(context.getFilesDir(), "downloads");
        folder.mkdirs();
        AppAccessor.getPreferences().setDownloadPath(folder.getPath());
        return folder;
    }

    private static void online(Application context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /** A server that answers the whole body, or the range the request names. */
    private static MockWebServer rangeServer(byte[] body) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(String.valueOf(request.getHeader("Range")));
                if (!m.matches()) {
                    return new MockResponse().setHeader("Accept-Ranges", "bytes").setBody(new Buffer().write(body));
                }
                int start = Integer.parseInt(m.group(1));
                int end = Integer.parseInt(m.group(2));
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                        .setBody(new Buffer().write(body, start, end - start + 1));
            }
        });
        server.start();
        return server;
    }

    // The list's add dialog takes a URL and a name, stores the task in the download folder and
    // starts it in the download service, which fetches it whole.
    @Test
    public void addedDownloadRunsInTheService() throws Exception {
        final byte[] body = new byte[4096];
        new Random(3).nextBytes(body);
        MockWebServer server = rangeServer(body);
        Application context = ApplicationProvider.getApplicationContext();
        File folder = onlineWithFolder(context);
        try {
            DownloadListFragment fragment = openPopup();
            fragment.showAddUrlDialog();
            Ui.dialogEdits().get(0).setText(server.url("/files/data.bin").toString());
            Ui.dialogEdits().get(1).setText("data.bin");
            assertTrue(Ui.clickInDialog(context.getString(ResourceIds.download)));

            Intent started = shadowOf(context).getNextStartedService();
            assertEquals("mark.via.gp.receiver.DownloadReceiver.RESUME", started.getAction());
            long id = started.getLongExtra("id", 0);
            LocationStoreImpl store = LocationStoreImpl.getInstance(context);
            assertEquals("data.bin", store.cache.getTask(id).getTitle());

            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            Ui.waitFor(() -> DownloadStatus.isCompleted(store.cache.getTask(id).getStatus()));
            assertTrue(DownloadStatus.isCompleted(store.cache.getTask(id).getStatus()));
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "data.bin").toPath()));
        } finally {
            server.shutdown();
        }
    }

    // A page's download, with the download folder left at its default, is fetched whole into the
    // public Download folder and listed in the downloads popup (menu 6).
    @Test
    public void pageDownloadLandsInThePublicDownloadFolder() throws Exception {
        byte[] body = new byte[3000];
        new Random(9).nextBytes(body);
        MockWebServer server = rangeServer(body);
        Application context = ApplicationProvider.getApplicationContext();
        online(context);
        try {
            BrowserFragment browser = BrowserScreenTest.start("https://www.example.org/files");
            shadowOf(browser.getTabController().getCurrent().getWebView()).getDownloadListener().onDownloadStart(
                    server.url("/get").toString(), "UA/1", "attachment; filename=\"report.bin\"", "application/octet-stream", body.length);
            Intent started = shadowOf(context).getNextStartedService();
            long id = started.getLongExtra("id", 0);
            LocationStoreImpl store = LocationStoreImpl.getInstance(context);
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            Ui.waitFor(() -> DownloadStatus.isCompleted(store.cache.getTask(id).getStatus()));
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "report.bin").toPath()));

            MultiTypeAdapter list = (MultiTypeAdapter) Ui.findList(openPopup(browser).getView()).getAdapter();
            Ui.waitFor(() -> rowOf(list, id) >= 0);
            assertTrue(rowOf(list, id) >= 0);
        } finally {
            server.shutdown();
        }
    }

    // Tapping a finished download opens its file in a viewer app.
    @Test
    public void finishedDownloadOpensItsFile() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getFilesDir(), "notes.pdf");
        long id = finishedPdf(context, file);

        DownloadListFragment fragment = openPopup();
        androidx.recyclerview.widget.RecyclerView recycler = Ui.findList(fragment.getView());
        Ui.waitFor(() -> rowOf((MultiTypeAdapter) recycler.getAdapter(), id) >= 0);
        Ui.row(recycler, rowOf((MultiTypeAdapter) recycler.getAdapter(), id)).itemView.performClick();

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(file), opened.getData());
        assertEquals("application/pdf", opened.getType());
    }

    // A failed download's row says so; its redownload, once confirmed, runs it again in the service, which fetches
    // it whole.
    @Test
    public void failedDownloadIsFetchedAgain() throws Exception {
        byte[] body = new byte[2048];
        new Random(5).nextBytes(body);
        MockWebServer server = rangeServer(body);
        Application context = ApplicationProvider.getApplicationContext();
        File folder = onlineWithFolder(context);
        DownloadInfo failed = new DownloadInfo();
        failed.setFileName("again.bin");
        failed.setUrl(server.url("/again.bin").toString());
        failed.setDirectory(folder.getPath());
        failed.setStatus(DownloadStatus.FAILED);
        LocationStoreImpl store = LocationStoreImpl.getInstance(context);
        long id = store.cache.insertTask(failed);
        try {
            DownloadListFragment fragment = openPopup();
            MultiTypeAdapter list = (MultiTypeAdapter) Ui.findList(fragment.getView()).getAdapter();
            Ui.waitFor(() -> rowOf(list, id) >= 0);
            // Its row says it failed.
            CharSequence line = ((mark.via.download.DownloadTaskViewDelegate.DownloadViewHolder)
                    Ui.row(Ui.findList(fragment.getView()), rowOf(list, id))).subtitle.getText();
            assertTrue(String.valueOf(line).endsWith(context.getString(ResourceIds.suffixFailed)));
            fragment.retryTask(rowOf(list, id));
            assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));

            Intent started = shadowOf(context).getNextStartedService();
            assertEquals("mark.via.gp.receiver.DownloadReceiver.REDOWNLOAD", started.getAction());
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            Ui.waitFor(() -> DownloadStatus.isCompleted(store.cache.getTask(id).getStatus()));
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "again.bin").toPath()));
        } finally {
            server.shutdown();
        }
    }

    // Two paused downloads: the resume button of each one's notification resumes that one.
    @Test
    public void notificationResumesItsOwnDownload() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(new byte[1 << 16])).throttleBody(1024, 100, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        Application context = ApplicationProvider.getApplicationContext();
        onlineWithFolder(context);
        DownloadNotifier.instance = null; // as after a fresh start
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        LocationStoreImpl store = LocationStoreImpl.getInstance(context);
        try {
            DownloadListFragment fragment = openPopup();
            long[] ids = new long[2];
            DownloadService service = null;
            for (int i = 0; i < 2; i++) {
                fragment.showAddUrlDialog();
                Ui.dialogEdits().get(0).setText(server.url("/" + i + ".bin").toString());
                Ui.dialogEdits().get(1).setText(i + ".bin");
                assertTrue(Ui.clickInDialog(context.getString(ResourceIds.download)));
                Intent started = shadowOf(context).getNextStartedService();
                ids[i] = started.getLongExtra("id", 0);
                service = service == null ? Robolectric.buildService(DownloadService.class, started).create().get() : service;
                service.onStartCommand(started, 0, i + 1);
                DownloadActions.pauseDownload(context, ids[i]);
                service.onStartCommand(shadowOf(context).getNextStartedService(), 0, i + 1);
            }
            Ui.waitFor(() -> resumeButton(notifications, store, ids[0]) != null && resumeButton(notifications, store, ids[1]) != null);
            Intent[] taps = {new Intent(shadowOf(resumeButton(notifications, store, ids[0]).actionIntent).getSavedIntent()),
                    new Intent(shadowOf(resumeButton(notifications, store, ids[1]).actionIntent).getSavedIntent())};
            for (Intent tap : taps) {
                new DownloadReceiver().onReceive(context, tap);
                service.onStartCommand(shadowOf(context).getNextStartedService(), 0, 3);
            }
            Ui.waitFor(() -> !DownloadStatus.isPaused(store.cache.getTask(ids[0]).getStatus())
                    && !DownloadStatus.isPaused(store.cache.getTask(ids[1]).getStatus()));

            assertFalse(DownloadStatus.isPaused(store.cache.getTask(ids[0]).getStatus()));
            assertFalse(DownloadStatus.isPaused(store.cache.getTask(ids[1]).getStatus()));
            // Paused again, and no longer holding one of the queue's slots, before the next test.
            Ui.waitFor(() -> store.isStale(ids[0]) && store.isStale(ids[1])
                    && !store.manager.active.containsKey(ids[0]) && !store.manager.active.containsKey(ids[1]));
        } finally {
            server.shutdown();
        }
    }

    /** The resume button of a paused download's notification; null before it shows one. */
    private static Notification.Action resumeButton(NotificationManager notifications, LocationStoreImpl store, long id) {
        Notification shown = shadowOf(notifications).getNotification((int) id);
        return !DownloadStatus.isPaused(store.cache.getTask(id).getStatus()) || shown == null || shown.actions == null
                || !"mark.via.gp.receiver.DownloadReceiver.RESUME".equals(shadowOf(shown.actions[0].actionIntent).getSavedIntent().getAction())
                ? null : shown.actions[0];
    }
}
