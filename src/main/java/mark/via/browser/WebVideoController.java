/*
 * Tracks video playback in a WebView and relays player commands to it, keeping one instance per
 * WebView in the view's tag. The mode is fixed at construction. With frame script injection,
 * per-frame reports arrive through update and removeState, and commands run as __VIA_VIDEO calls
 * in the owning frame. Without it, prepare polls a single snapshot and commands use VideoScripts.
 * pickCurrent chooses the current video. The generation counter, bumped on each switch, prepare,
 * stopTracking and reset, makes late script results be ignored. While onReady is set, the current
 * video is locked and onReady runs whenever it changes.
 */
package mark.via.browser;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.webkit.JavaScriptExecutionException;
import androidx.webkit.WebViewOutcomeReceiver;

import com.valmeno.support.widget.DeviceInfo;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import logging.Logger;

import org.json.JSONObject;

import app.resources.ids.IdRes;

import webview.WebViewUtils;

public final class WebVideoController implements DeviceInfo.ControllerCallback {
    public final WebView webView;
    public final boolean jsEnabled;
    /**
     * Identity keys give exactly one state per frame object, whatever equals the frame may define.
     */
    public final Map<FrameScriptHost.Frame, VideoState> states = new IdentityHashMap<>();
    public VideoState current;
    public Runnable onReady;
    public long generation;
    /**
     * Global counter that stamps states to record which report arrived most recently.
     */
    public long sequence;
    public boolean injected;

    public WebVideoController(WebView webView) {
        this.webView = webView;
        jsEnabled = FrameScriptHost.supportsScriptInjection();
    }

    /**
     * Picks the highest priority, breaking ties by the larger sequence. The current state is kept
     * only when ready is true, it is still in the collection, and the best priority is below 3.
     * Example: current at priority 1 with another at priority 2 keeps current, but a priority-3
     * state replaces it. An empty collection yields null.
     */
    public static VideoState pickCurrent(Collection<VideoState> states, VideoState current,
            boolean ready) {
        boolean exists = false;
        VideoState candidate = null;
        for (var state : states) {
            if (state == current) exists = ready;
            if (candidate == null || state.priority > candidate.priority
                    || state.priority == candidate.priority && state.sequence > candidate.sequence) {
                candidate = state;
            }
        }
        return exists && candidate.priority < 3 ? current : candidate;
    }

    public static WebVideoController of(WebView view) {
        // The tag holds the controller, so every caller for the same WebView shares its states and
        // generation.
        WebVideoController controller = (WebVideoController) view.getTag(IdRes.video_controller);
        if (controller == null) {
            controller = new WebVideoController(view);
            view.setTag(IdRes.video_controller, controller);
        }
        return controller;
    }

    /**
     * Accepts the bare or JSON-quoted forms of 1 and 2. Anything else, including null, maps to 0.
     */
    public static int parseState(String value) {
        if ("1".equals(value) || "\"1\"".equals(value)) return 1;
        return "2".equals(value) || "\"2\"".equals(value) ? 2 : 0;
    }

    public final void updateCurrent(boolean attribute) {
        VideoState next = pickCurrent(states.values(), current, onReady != null);
        if (current != next) {
            // The old video is unlocked before switching and the new one locked after, so at most
            // one stays locked while tracking.
            if (onReady != null) setLock(false);
            current = next;
            generation++;
            if (onReady != null) setLock(true);
            attribute = true;
        }
        // onReady also runs when the caller reports a metadata change on the unchanged current
        // video.
        if (attribute && onReady != null) onReady.run();
    }

    public void toggle(ValueCallback<Integer> callback) {
        command("toggle", 0, callback);
    }

    /**
     * In script-injection mode, the current video is locked and the callback runs now, with later
     * reports driving it. In fallback mode, current is cleared and the callback runs once with no
     * video, then again after the info script answers. A result from a superseded prepare or
     * stopTracking fails the generation check. onReady still runs after a parse error.
     */
    public void prepare(Runnable callback) {
        onReady = callback;
        final long pending = ++generation;
        if (jsEnabled) {
            setLock(true);
            callback.run();
            return;
        }
        current = null;
        callback.run();
        String script = VideoScripts.getVideoInfoScript(webView.getContext());
        if (script == null) return;
        webView.evaluateJavascript(script, result -> {
            if (pending != generation) return;
            // Example: the result "\"120.5,1,1280,720\"" becomes duration 120.5, rate 1, width
            // 1280 and height 720. Fewer than four parts leave current null.
            String[] values = result.replace("\"", "").split(",");
            try {
                if (values.length >= 4) {
                    VideoState state = new VideoState(null, 0);
                    state.duration = Float.parseFloat(values[0]);
                    if (Float.isInfinite(state.duration) || Float.isNaN(state.duration))
                        state.duration = -1;
                    state.rate = Float.parseFloat(values[1]);
                    state.width = Integer.parseInt(values[2]);
                    state.height = Integer.parseInt(values[3]);
                    current = state;
                }
            } catch (NumberFormatException e) {
                Logger.logError(e);
            }
            onReady.run();
        });
    }

    public void stopTracking() {
        if (onReady == null) return;
        setLock(false);
        onReady = null;
        generation++;
        // Without the ready flag, the best-ranked state becomes current regardless of the previous
        // choice.
        if (jsEnabled) current = pickCurrent(states.values(), null, false);
    }

    public void update(FrameScriptHost.Frame owner, JSONObject data) {
        long target = data.optLong("target");
        // A missing target reads as 0, which removes this frame's state.
        if (target <= 0) {
            removeState(owner);
            return;
        }
        VideoState state = states.get(owner);
        // A new target gets a new state, so its sequence starts at 0 and receives a fresh stamp
        // below.
        if (state == null || state.target != target) {
            state = new VideoState(owner, target);
            states.put(owner, state);
        }
        float duration = (float) data.optDouble("duration", -1);
        float rate = (float) data.optDouble("rate", 1);
        int width = data.optInt("width"), height = data.optInt("height");
        // Compared before the fields are overwritten, so it reflects what this report changed.
        boolean metadata = state.duration != duration || state.rate != rate
                || state.width != width || state.height != height;
        // Priority is clamped to 1 through 3: a reported 0 becomes 1 and 5 becomes 3.
        state.priority = Math.max(1, Math.min(3, data.optInt("priority")));
        if (state.sequence == 0 || data.optBoolean("active")) state.sequence = ++sequence;
        state.duration = duration;
        state.rate = rate;
        state.width = width;
        state.height = height;
        state.paused = data.optInt("paused");
        updateCurrent(metadata && state == current);
    }

    public void removeState(FrameScriptHost.Frame owner) {
        // The current video is only re-picked when a state was actually removed.
        if (states.remove(owner) != null) updateCurrent(false);
    }

    @Override
    public void getState(ValueCallback callback) {
        command("state", 0, callback);
    }

    @Override
    public void seek(int distance) {
        command("seek", distance, null);
    }

    @Override
    public void setRate(float rate) {
        command("rate", rate, null);
    }

    @Override
    public float getRate() {
        return current == null ? 1 : current.rate;
    }

    @Override
    public Object getCurrent() {
        return current;
    }

    @Override
    public Runnable hold(float current, float original) {
        // The state is captured so the returned release runs against the same video even if
        // current changes later.
        VideoState state = this.current;
        runCommand(state, "hold", current, null);
        return () -> runCommand(state, "release", 0, null);
    }

    @Override
    public float getDuration() {
        return current == null ? 0 : current.duration;
    }

    public int getPaused() {
        return current == null ? 0 : current.paused;
    }

    public int getWidth() {
        return current == null ? 0 : current.width;
    }

    public int getHeight() {
        return current == null ? 0 : current.height;
    }

    public boolean hasVideo() {
        return current != null;
    }

    /**
     * Dropping all states and bumping the generation discards pending results. onReady then
     * reports that no video is present.
     */
    public void reset() {
        states.clear();
        current = null;
        generation++;
        if (onReady != null) onReady.run();
    }

    public final void setLock(boolean locked) {
        // Locking is a no-op without a current video or in fallback mode. Target 42 yields
        // "window.__VIA_VIDEO&&window.__VIA_VIDEO.lock(42,true);".
        if (current == null || !jsEnabled) return;
        current.owner.evaluate(
                "window.__VIA_VIDEO&&window.__VIA_VIDEO.lock(" + current.target + "," + locked + ")"
                        + ";");
    }

    public final void command(String command, float value, ValueCallback<Integer> callback) {
        runCommand(current, command, value, callback);
    }

    public final void runCommand(VideoState state, String command, float value,
            ValueCallback<Integer> callback) {
        if (jsEnabled) {
            if (state == null) {
                if (callback != null) callback.onReceiveValue(0);
                return;
            }
            // Example: target 42, seek, 10 builds command(42,'seek',10.0). A result is dropped if
            // the generation moved on meanwhile.
            long source = generation;
            state.owner.evaluateWith("""
                    window.__VIA_VIDEO?window.__VIA_VIDEO.command(__TARGET__,'__COMMAND__',__VALUE__):0;"""
                    .replace("__TARGET__", String.valueOf(state.target))
                    .replace("__COMMAND__", command)
                    .replace("__VALUE__", String.valueOf(value)), new WebViewOutcomeReceiver() {
                        public void handleResult(String result) {
                            if (source != generation || callback == null) return;
                            callback.onReceiveValue(parseState(result));
                        }

                        public void handleError(JavaScriptExecutionException exception) {
                            if (source != generation) return;
                            // The state is removed only if it is still the one mapped to its
                            // frame, so a newer state from the same frame survives. Error type 1
                            // is not logged.
                            if (states.get(state.owner) == state) removeState(state.owner);
                            if (callback != null) callback.onReceiveValue(0);
                            if (exception.getErrorType() != 1)
                                Logger.logWarning("Video command failed (%d)",
                                        exception.getErrorType());
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError((JavaScriptExecutionException) e);
                        }

                        @Override
                        public void onResult(Object o) {
                            handleResult((String) o);
                        }
                    });
            return;
        }

        // In fallback mode, commands for anything but the current state are dropped. release is
        // the exception, so a hold can still be undone after a switch.
        if (state != current && !"release".equals(command)) return;
        String script = switch (command) {
        case "toggle" -> VideoScripts.toggleVideoPlayScript(webView.getContext());
        case "seek" -> VideoScripts.seekVideoByScript(webView.getContext(), (int) value);
        case "rate" -> VideoScripts.setVideoRateScript(webView.getContext(), value);
        case "hold" -> VideoScripts.holdVideoRateScript(webView.getContext(), value);
        case "release" -> VideoScripts.holdVideoRateScript(webView.getContext(), value);
        // Any other command, such as "state", reads the play state.
        default -> VideoScripts.getVideoPlayStateScript(webView.getContext());
        };
        if (script == null) {
            if (callback != null) callback.onReceiveValue(0);
            return;
        }
        long source = generation;
        webView.evaluateJavascript(script, result -> {
            if (callback != null) {
                if (source == generation) callback.onReceiveValue(parseState(result));
            }
        });
    }

    public void attach() {
        WebViewUtils.evaluateScript(webView, VideoScripts.pauseAllMediaScript(webView.getContext()));
        injected = true;
    }

    public void detach() {
        // The resume script runs only after attach() and only once per attach.
        if (!injected) return;
        WebViewUtils.evaluateScript(webView,
                VideoScripts.resumeAllMediaScript(webView.getContext()));
        injected = false;
    }

    /**
     * Per-video snapshot. owner is null for fallback snapshots, and rate starts at 1 until a
     * report sets it.
     */
    public static final class VideoState {
        public final FrameScriptHost.Frame owner;
        public final long target;
        public int priority;
        public long sequence;
        public float duration;
        public float rate = 1;
        public int width, height, paused;

        public VideoState(FrameScriptHost.Frame owner, long target) {
            this.owner = owner;
            this.target = target;
        }
    }
}
