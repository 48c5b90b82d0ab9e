package mark.via.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.bridge.ColorResolver;
import app.location.store.LocationStoreImpl;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;
import model.DownloadInfo;
import model.DownloadStatus;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class DownloadControllerTest {

    @Before
    @After
    public void clearFileProviderCache() throws Exception {
        new app.popup.DownloadFragmentTest().clearFileProviderCache();
    }

    public static DownloadInfo taskOf(BrowserFragment fragment, String url) {
        List<DownloadInfo> tasks = new ArrayList<>(LocationStoreImpl.getInstance(fragment.requireContext()).getLocations());
        for (DownloadInfo task : tasks) {
            if (url.equals(task.getUrl())) {
                return task;
            }
        }
        return null;
    }

    // A download the page's web view starts becomes a task of the download engine, named from
    // the server's answer, with the page as its referrer; a link with a download attribute that
    // the page script reports (action 104, through the "via" bridge) is queued under its name.
    @Test
    public void pageDownloadsGoToTheEngine() {
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/files");
        // The download folder the user chose.
        fragment.tabs.setDownloadPath(fragment.requireContext().getExternalFilesDir("Download").getPath());
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();

        shadowOf(webView).getDownloadListener().onDownloadStart("https://www.example.org/get?id=7", "UA/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1234);
        DownloadInfo task = taskOf(fragment, "https://www.example.org/get?id=7");
        assertEquals("report.pdf", task.getFileName());
        assertEquals("application/pdf", task.getMimeType());
        assertEquals("https://www.example.org/files", task.getReferrer());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "https://www.example.org/files");
        BrowserTab presenter = (BrowserTab) fragment.presenter;
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains(presenter.secret));
        ColorResolver bridge = (ColorResolver) shadowOf(webView).getJavascriptInterface("via");
        bridge.postMessage(presenter.secret, "{\"secret\":\"" + presenter.secret
                + "\",\"action\":104,\"url\":\"https://www.example.org/a.zip\",\"name\":\"photos.zip\"}");
        bridge.postMessage("wrong", "{\"action\":104,\"url\":\"https://www.example.org/b.zip\",\"name\":\"b.zip\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("photos.zip", taskOf(fragment, "https://www.example.org/a.zip").getFileName());
        assertEquals(null, taskOf(fragment, "https://www.example.org/b.zip"));
    }

    // A blob: link the page reports (action 104) is read in the page: its upload script streams the
    // blob on "via" (begin, base64 chunks, finish) and the file it fills is listed as finished.
    @Test
    public void blobDownloadIsStreamedFromThePage() throws Exception {
        BrowserFragment fragment = BrowserScreenTest.start("https://www.example.org/make");
        fragment.tabs.setDownloadPath(fragment.requireContext().getExternalFilesDir("Download").getPath());
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        String secret = ((BrowserTab) fragment.presenter).secret;
        ColorResolver bridge = (ColorResolver) shadowOf(webView).getJavascriptInterface("via");
        String url = "blob:https://www.example.org/6f1c";
        bridge.postMessage(secret, new JSONObject().put("action", 104).put("url", url).put("name", "notes.bin").toString());
        shadowOf(Looper.getMainLooper()).idle();
        java.util.regex.Matcher args = java.util.regex.Pattern.compile("\\[\"" + secret + "\",\"blob:[^\"]+\",\"([-0-9a-f]{36})\",false,false\\]")
                .matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(args.find());

        byte[] bytes = new byte[70000];
        new java.util.Random(7).nextBytes(bytes);
        JSONObject message = new JSONObject().put("action", 0x73).put("id", args.group(1));
        assertTrue(bridge.postMessage(secret, new JSONObject(message.toString()).put("event", "begin").put("size", bytes.length).toString()));
        for (int offset = 0; offset < bytes.length; offset += 65536) {
            byte[] chunk = java.util.Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + 65536));
            bridge.postMessage(secret, new JSONObject(message.toString()).put("event", "chunk").put("offset", offset)
                    .put("data", android.util.Base64.encodeToString(chunk, android.util.Base64.NO_WRAP)).toString());
        }
        bridge.postMessage(secret, new JSONObject(message.toString()).put("event", "finish").toString());
        shadowOf(Looper.getMainLooper()).idle();

        DownloadInfo task = null;
        for (Object item : LocationStoreImpl.getInstance(fragment.requireContext()).getLocations()) {
            task = "notes.bin".equals(((DownloadInfo) item).getFileName()) ? (DownloadInfo) item : task;
        }
        assertEquals(DownloadStatus.COMPLETED, task.getStatus());
        assertEquals(bytes.length, task.getTotalSize());
        try (java.io.InputStream file = fragment.requireContext().getContentResolver().openInputStream(android.net.Uri.parse(task.getDestination()))) {
            assertArrayEquals(bytes, file.readAllBytes());
        }
    }
}
