/*
 * Stand-in for the blocker library's browser.app.blocker.core.BlockerFetcher, which no registry
 * serves: BlockerService asks it whether a page holds what a pattern blocks. It fetches the page
 * over OkHttp and looks for the pattern in its text.
 */
package browser.app.blocker.core;

import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class BlockerFetcher {
    public static final OkHttpClient CLIENT = new OkHttpClient();

    private BlockerFetcher() {
    }

    /**
     * True when the page at url answers and its text matches pattern (a regular expression; text
     * that is none is looked for as it is). A failed fetch blocks nothing.
     */
    public static boolean fetch(String url, String pattern) {
        if (url == null || pattern == null || pattern.isEmpty()) {
            return false;
        }
        Pattern compiled;
        try {
            compiled = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            compiled = Pattern.compile(Pattern.quote(pattern));
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null
                    && compiled.matcher(response.body().string()).find();
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
