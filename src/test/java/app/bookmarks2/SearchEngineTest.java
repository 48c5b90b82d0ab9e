package app.bookmarks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SearchEngineTest {

    @After
    public void backToDefaultToggles() {
        FeatureToggleClient.INSTANCE.applyCachedToggles("{\"toggles\":[]}", 0L, 0L);
    }

    // Built-in engines build their search URL from the fetched feature toggles: an enabled
    // toggle's variant becomes the engine's parameter (the first of a name wins), a disabled one
    // leaves the plain URL; a search page gives its keyword back.
    @Test
    public void searchUrlsFollowTheToggles() {
        String body = "{\"toggles\":["
                + "{\"name\":\"bn\",\"enabled\":true,\"variant\":{\"name\":\"form=X\",\"enabled\":true}},"
                + "{\"name\":\"BN\",\"enabled\":true,\"variant\":{\"name\":\"form=Y\",\"enabled\":true}},"
                + "{\"name\":\"gg\",\"enabled\":false,\"variant\":{\"name\":\"client=Z\",\"enabled\":true}},"
                + "{\"name\":\"ds_u\",\"enabled\":true,\"variant\":{\"name\":\"x\",\"enabled\":true,\"payload\":{\"value\":\"bn\"}}}]}";
        assertTrue(FeatureToggleClient.INSTANCE.applyCachedToggles(body, 1_000L, 31_000L));
        assertFalse(FeatureToggleClient.INSTANCE.applyCachedToggles(body, 1_000L, 62_000L));

        SearchEngine bing = new SearchEngine(SearchEngine.ID_BING, null);
        assertEquals("https://www.bing.com/search?form=X&q=", bing.defaultUrl(false));
        assertEquals("https://www.google.com/search?q=", new SearchEngine(SearchEngine.ID_GOOGLE, null).defaultUrl(false));
        assertEquals(SearchEngine.ID_BING, SearchEngine.Companion.idFromHostCode("US"));
        assertEquals("hello world", bing.resolveUrl("https://www.bing.com/search?form=X&q=hello%20world"));
    }
}
