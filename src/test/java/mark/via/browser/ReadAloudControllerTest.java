package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.readaloud.ReadAloudQueue;
import app.readaloud.ReadAloudTask;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class ReadAloudControllerTest {

    // The menu's read aloud item collects the page's text, queues it sentence by sentence on the
    // read-aloud queue under the page's URL, starts the read-aloud service on it and shows the
    // player control over the screen, at the speed the read-aloud screen stored.
    @Test
    public void menuReadsThePageAloud() {
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/story");
        fragment.getSettings().setReadAloudSpeed(1.75f);
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        fragment.runMenuItem(36);
        shadowOf(webView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("{\"reader\":false,\"text\":[\"First line. Second line!\",\"Third\"]}");
        shadowOf(Looper.getMainLooper()).idle();

        BrowserTab presenter = (BrowserTab) fragment.presenter;
        ReadAloudTask task = ReadAloudQueue.getInstance(fragment.requireContext()).findById(presenter.readAloud.playbackId);
        assertEquals("https://www.example.org/story", task.getUrl());
        assertEquals(Arrays.asList("First line.", "Second line!", "Third"), task.getSentences());
        Intent play = shadowOf((Application) fragment.requireContext().getApplicationContext()).getNextStartedService();
        assertEquals("mark.via.gp.receiver.ReadAloudReceiver.PLAY", play.getAction());
        assertEquals(presenter.readAloud.playbackId, play.getStringExtra("id"));
        assertNotNull(presenter.readAloud.controlView);
        assertEquals(1.75f, ReadAloudQueue.getInstance(fragment.requireContext()).getStorage().speechRate, 0f);
    }
}
