package contentfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adblock.model.Subscription;
import b5.DomainUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentFilterTest {

    private static ContentFilter load(String customRules) throws Exception {
        return load("filters", customRules);
    }

    private static ContentFilter load(String folder, String customRules) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File custom = new File(dir, "custom.txt");
        try (OutputStream out = new FileOutputStream(custom)) {
            out.write(customRules.getBytes(StandardCharsets.UTF_8));
        }
        ContentFilter filter = ContentFilter.create(context, custom.getPath(), new File(dir, "subscribed.txt").getPath(), false, 120);
        filter.reloadAllFilters();
        return filter;
    }

    @Test
    public void blockingRuleBlocks() throws Exception {
        ContentFilter filter = load("! comment\n||ads.example.com^\n/banner/*/img^\n");
        assertTrue(filter.shouldBlockUrl("https://ads.example.com/x.js", "https://news.example.org/"));
        assertTrue(filter.shouldBlockUrl("https://cdn.ads.example.com/x.js", "https://news.example.org/"));
        assertTrue(filter.shouldBlockUrl("https://cdn.example.net/banner/7/img?id=1", "https://news.example.org/"));
        assertTrue(filter.shouldBlockUrl("https://cdn.example.net/BANNER/7/img", "https://news.example.org/"));
        assertFalse(filter.shouldBlockUrl("https://cdn.example.net/banner/7/imgs", "https://news.example.org/"));
        assertFalse(filter.shouldBlockUrl("https://example.com/article", "https://news.example.org/"));
    }

    @Test
    public void exceptionRuleAllows() throws Exception {
        ContentFilter filter = load("||ads.example.com^\n@@||ads.example.com/consent/\n");
        assertTrue(filter.shouldBlockUrl("https://ads.example.com/track", "https://news.example.org/"));
        assertFalse(filter.shouldBlockUrl("https://ads.example.com/consent/ok.js", "https://news.example.org/"));
        assertTrue(filter.matchRule("https://ads.example.com/consent/ok.js", "https://news.example.org/").isAllowed());
    }

    @Test
    public void domainScopedRulesApplyOnTheirSitesOnly() throws Exception {
        ContentFilter filter = load("/tracker.js$script,domain=news.example.org\nexample.org##.ad-box\n");
        assertTrue(filter.shouldBlockUrl("https://cdn.example.net/tracker.js", "https://news.example.org/a"));
        assertFalse(filter.shouldBlockUrl("https://cdn.example.net/tracker.js", "https://blog.example.com/"));
        assertEquals(".ad-box{display:none!important}\n", filter.getRuleText("https://www.example.org/page"));
        assertNull(filter.getRuleText("https://example.com/"));
    }

    @Test
    public void exportedRulesAndSubscriptionsImportIntoAnotherFilter() throws Exception {
        ContentFilter source = load("||ads.example.com^\n");
        source.importJson(new JSONObject().put("subscribed", new Subscription("https://lists.example/a.txt").serialize()).toString());
        JSONObject exported = source.toJson(-1);

        ContentFilter target = load("other", "");
        assertFalse(target.shouldBlockUrl("https://ads.example.com/x.js", null));
        assertTrue(target.importJson(exported.toString()));
        assertTrue(target.shouldBlockUrl("https://ads.example.com/x.js", null));
        assertEquals("https://lists.example/a.txt", target.getSubscriptions().get(0).getUrl());
        // A limit shorter than the custom text leaves it out.
        assertFalse(source.toJson(5).has("custom"));
    }

    @Test
    public void subscriptionIsFetchedParsedAndBlocks() throws Exception {
        byte[] list = "[Adblock Plus 2.0]\n! Title: Test List\n||tracker.test^\n".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.txt", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ContentFilter filter = load("");
            String exported = new Subscription(base + "/list.txt").serialize() + "\n";
            assertTrue(filter.importJson(new JSONObject().put("subscribed", exported).toString()));
            Subscription subscription = filter.getSubscriptions().get(0);
            assertFalse(DomainUtil.download(base + "/missing.txt", subscription.getFileName()));
            assertTrue(DomainUtil.download(subscription.getUrl(), subscription.getFileName()));

            assertTrue(filter.refreshSubscriptions());
            assertEquals("Test List", filter.getSubscriptions().get(0).getName());
            assertTrue(filter.shouldBlockUrl("https://tracker.test/pixel.gif", "https://site.test/"));
        } finally {
            server.stop(0);
        }
    }
}
