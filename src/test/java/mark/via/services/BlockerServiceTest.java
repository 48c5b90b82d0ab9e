package mark.via.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockerServiceTest {

    @Test
    public void checkedUrlsAreReportedThenTheRunFinishes() throws Exception {
        byte[] page = "<html><div class=\"ad-banner\">ad</div></html>".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            Application app = ApplicationProvider.getApplicationContext();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            BlockerService.start(app, url, "class=\"ad-\\w+\"");
            BlockerService.start(app, url, "popup");
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildIntentService(BlockerService.class, started).create().handleIntent();
            }

            List<String> reports = new ArrayList<>();
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                assertEquals("mark.via.fetching", broadcast.getAction());
                reports.add(broadcast.getStringExtra("url") + " " + broadcast.getIntExtra("status", 9));
            }
            assertEquals(List.of(url + " 0", url + " 1", "null 1", url + " 0", url + " -1", "null 1"), reports);

            // An intent without a pattern is ignored.
            Robolectric.buildIntentService(BlockerService.class, new Intent(app, BlockerService.class).putExtra("u", url)).create().handleIntent();
            assertEquals(6, shadowOf(app).getBroadcastIntents().size());
        } finally {
            server.stop(0);
        }
    }
}
