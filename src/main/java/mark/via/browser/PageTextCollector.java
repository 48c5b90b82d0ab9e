/*
 * Collects text from the page's main document and, optionally, from its frames, and delivers it
 * once to a callback as one JSON array string. collect runs an extractor in the main document
 * first. Unless that reports reader mode or there are no frames, it then sends a separate
 * extractor to each kept frame. Replies fill results by index, and finish joins their string
 * entries in index order. Delivery happens either when the last frame replies or when a 2000 ms
 * timeout fires, whichever comes first. cancel() and the nulled callback turn any later reply into
 * a no-op; nothing resets results or pending between calls.
 */
package mark.via.browser;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.webkit.JavaScriptExecutionException;

import androidx.webkit.WebViewOutcomeReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scripts.ReaderScripts;

public final class PageTextCollector {
    /**
     * The timeout is posted to the main looper; evaluateJavascript also delivers its result on the
     * UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final WebView webView;
    public final FrameScriptHost frameFilter;
    /**
     * Slot 0 holds the main document's text and slot i+1 holds frames.get(i); null slots are
     * skipped by finish.
     */
    public final JSONArray[] results;
    public final List frames = new ArrayList();
    public ValueCallback callback;
    /**
     * Counts the frame replies still outstanding; it is set only when frames are actually queried.
     */
    public int pending;
    public final Runnable timeoutTask = () -> finish();

    public PageTextCollector(WebView webView, boolean useFrames) {
        this.webView = webView;
        // When useFrames is false, frames stays empty and results has a single slot, so finish
        // never reaches its frame check.
        frameFilter = useFrames ? FrameScriptHost.of(webView) : null;
        if (frameFilter != null) {
            for (FrameScriptHost.Frame f : (List<FrameScriptHost.Frame>) frameFilter.sortedFrames()) {
                // Only frames whose attached flag is false are kept, in the order sortedFrames
                // returns them.
                if (!f.attached) {
                    frames.add(f);
                }
            }
        }
        // For example, three kept frames give four slots.
        results = new JSONArray[frames.size() + 1];
    }

    public void cancel() {
        // After this, finish and onFrameResult return at once because the callback is null.
        handler.removeCallbacks(timeoutTask);
        callback = null;
    }

    public void collect(ValueCallback onText) {
        callback = onText;
        // When the timeout fires, finish delivers whatever slots have been filled so far.
        handler.postDelayed(timeoutTask, 2000);
        // The extractor is told whether there are no frames to query; the wrapper returns an
        // object holding the reader flag and the parsed text.
        String frameFn = ReaderScripts.INSTANCE.buildTextExtractor(frames.isEmpty());
        String script = "(function(){var text=" + frameFn + "return {reader:!!document.querySelector('.via-reader-body'),"
            + "text:JSON.parse(text)};})();";
        webView.evaluateJavascript(script, result -> {
            if (callback == null) {
                return;
            }
            boolean reader = false;
            try {
                // A null result becomes "null", which JSONObject rejects; slot 0 then stays null
                // and reader stays false.
                JSONObject response = new JSONObject(result == null ? "null" : result);
                results[0] = response.optJSONArray("text");
                reader = response.optBoolean("reader");
            } catch (JSONException ignored) {}
            // Sub-frames are only queried when the page is not already in reader mode.
            if (reader || frames.isEmpty()) {
                finish();
                return;
            }

            // Set before the loop; every frame must report exactly once through onFrameResult,
            // even on failure, so the count can reach zero.
            pending = frames.size();
            String frameScript = "(function(){var text=" + ReaderScripts.INSTANCE.buildTextExtractor(false)
                + "return JSON.parse(text);})();";
            for (int i = 0; i < frames.size(); i++) {
                final int index = i + 1;
                FrameScriptHost.Frame frame = (FrameScriptHost.Frame) frames.get(i);
                // A frame that has since detached counts at once as an empty reply.
                if (!frameFilter.isAttached(frame)) {
                    onFrameResult(index, null);
                    continue;
                }
                try {
                    frame.evaluateWith(frameScript, new WebViewOutcomeReceiver<String, JavaScriptExecutionException>() {
                        @Override
                        public void onResult(String result) {
                            onFrameResult(index, result);
                        }

                        @Override
                        public void onError(JavaScriptExecutionException error) {
                            onFrameResult(index, null);
                        }
                    });
                } catch (RuntimeException ignored2) {
                    // If evaluateWith throws synchronously, the frame still counts as replied, so
                    // pending is not left waiting on it.
                    onFrameResult(index, null);
                }
            }
        });
    }

    /**
     * A reply that is not a valid JSON array leaves its slot null but still counts. For example,
     * with two frames pending goes 2, 1, 0, and finish runs on the second reply.
     */
    public final void onFrameResult(int index, String value) {
        if (callback == null) {
            return;
        }
        if (value != null) {
            try {
                results[index] = new JSONArray(value);
            } catch (JSONException ignored) {}
        }
        if (--pending == 0) {
            finish();
        }
    }

    public final void finish() {
        if (callback == null) {
            return;
        }
        JSONArray text = new JSONArray();
        for (int i = 0; i < results.length; i++) {
            // A frame that detached before finish is skipped even if it replied; only String
            // entries are copied into the output.
            if (i > 0 && !frameFilter.isAttached((FrameScriptHost.Frame) frames.get(i - 1))) {
                continue;
            }
            JSONArray value = results[i];
            if (value == null) {
                continue;
            }
            for (int j = 0; j < value.length(); j++) {
                Object entry = value.opt(j);
                if (entry instanceof String) {
                    text.put(entry);
                }
            }
        }
        // The callback is read before cancel() clears it; cancel also removes the timeout, so text
        // is delivered only once.
        ValueCallback onText = callback;
        cancel();
        onText.onReceiveValue(text.toString());
    }
}
