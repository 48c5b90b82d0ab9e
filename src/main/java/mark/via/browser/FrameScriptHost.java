/*
 * Runs JavaScript inside individual frames of one WebView and tracks which frames are still
 * registered. Where frame-and-world injection is supported, scripts go straight to a frame's reply
 * proxy. Otherwise each request is posted to the frame as a message, matched back by id in
 * handleResponse, and failed after a 10-second timeout. Frames are indexed per reply proxy and
 * frame id, with blob URLs as aliases. execute must run first, because it picks the mode and
 * creates the handler that pending calls use.
 */
package mark.via.browser;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.webkit.JavaScriptExecutionException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ids.IdRes;

public final class FrameScriptHost {
    /**
     * Shared receiver for fire-and-forget evaluations. Results are dropped, and errors are logged
     * unless their type is 1, the type this class gives to "Frame destroyed" failures.
     */
    public static final androidx.webkit.WebViewOutcomeReceiver defaultCallback = new androidx.webkit.WebViewOutcomeReceiver() {
        public void handleError(JavaScriptExecutionException exception) {
            int errorType = exception.getErrorType();
            if (errorType != 1) {
                Logger.i("Frame script execution failed (%d)", errorType);
            }

        }

        public void handleResult(String value) {
        }

        @Override
        public void onError(Throwable error) {
            handleError((JavaScriptExecutionException) error);
        }

        @Override
        public void onResult(Object result) {
            handleResult((String) result);
        }
    };
    public final WebView webView;
    /**
     * Maps a blob URI to the frame that first registered it; see updateRegistration.
     */
    public final Map framesByName = new HashMap<>();
    /**
     * Maps each reply proxy, compared by identity, to a map from frame id to Frame. Detaching id 0
     * drops every frame under that proxy.
     */
    public final Map framesByHost = new IdentityHashMap<>();
    /**
     * Legacy-mode calls still awaiting a reply, keyed by PendingCall.id.
     */
    public final Map pendingCalls = new HashMap<>();
    /**
     * Main-looper handler for pending-call timeouts; execute creates it only in legacy mode.
     */
    public Handler handler;
    /**
     * Turned on by collectFrames after an eval-blocked reply. From then on, scripts run through
     * WebView.evaluateJavascript, and only for frames with the attached flag.
     */
    public boolean frameScriptsReady;
    public boolean legacyEval;
    /**
     * Next creationOrder handed to a new Frame; reset() sets it back to 0.
     */
    public int nextFrameId;
    /**
     * Last issued call id. Ids start at 1, so a reply without an id, which is read as 0, never
     * matches.
     */
    public long sequence;
    public String secret;

    public FrameScriptHost(WebView webView) {
        this.webView = webView;
    }

    public static androidx.webkit.WebViewOutcomeReceiver getDefaultCallback() {
        return defaultCallback;
    }

    public static void executeDelegate(FrameScriptHost fsh, Frame frame, String script, androidx.webkit.WebViewOutcomeReceiver callback) {
        fsh.executeInFrame(frame, script, callback);
    }

    public static long nextSequence(FrameScriptHost fsh) {
        return ++fsh.sequence;
    }

    public static void finishPending(FrameScriptHost fsh, PendingCall pending, String result) {
        fsh.completePending(pending, result);
    }

    /**
     * Keeps one host per WebView by storing it as a view tag and creating it on first use.
     */
    public static FrameScriptHost of(WebView webView) {
        FrameScriptHost host = (FrameScriptHost) webView.getTag(IdRes.tag_frame_script_host);
        if (host == null) {
            host = new FrameScriptHost(webView);
            webView.setTag(IdRes.tag_frame_script_host, host);
        }

        return host;
    }

    public static boolean isBlobFrameOf(String blobUri, String frameUri) {
        if ("null".equals(frameUri)) {
            return blobUri.startsWith("blob:null/") && blobUri.length() > 10;
        } else {
            return blobUri.startsWith("blob:") && isSameOrigin(blobUri.substring(5), frameUri);
        }
    }

    public static boolean supportsFrameWorld() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && androidx.webkit.WebViewFeature.isFeatureSupported("JS_INJECTION_IN_FRAME_AND_WORLD");
    }

    public static boolean isSameOrigin(String targetUri, String baseUri) {
        try {
            URI target = new URI(targetUri);
            URL base = new URL(baseUri);
            String scheme = base.getProtocol();
            if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                if (!scheme.equalsIgnoreCase(target.getScheme())) {
                    return false;
                } else {
                    // toURL can succeed here because the matched scheme makes the URI absolute.
                    URL resolved = target.toURL();
                    if (!base.getHost().isEmpty() && base.getHost().equalsIgnoreCase(resolved.getHost())) {
                        int defaultPort = "https".equalsIgnoreCase(scheme) ? 443 : 80;
                        int resolvedPort = resolved.getPort() == -1 ? defaultPort : resolved.getPort();
                        int basePort = base.getPort() == -1 ? defaultPort : base.getPort();
                        return resolvedPort <= 65535 && resolvedPort == basePort;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (MalformedURLException | URISyntaxException ignored) {
            return false;
        }
    }

    /**
     * True when either path works: frame-and-world injection, or the document-start script plus
     * message listener that legacy mode uses.
     */
    public static boolean supportsScriptInjection() {
        return supportsFrameWorld()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && androidx.webkit.WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT") && androidx.webkit.WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER");
    }

    /**
     * Sets the host's mode, secret and handler, then installs the bridge listener and the script.
     * The returned handle must later be passed to removeScript.
     */
    public static androidx.webkit.ScriptHandler execute(WebView webView, String script, String bridgeName, Set allowedOrigins, String secret, androidx.webkit.WebViewCompat.WebMessageListener listener) {
        FrameScriptHost host = of(webView);
        boolean frameWorldSupported = supportsFrameWorld();
        host.legacyEval = !frameWorldSupported;
        host.secret = secret;
        if (!frameWorldSupported && host.handler == null) {
            host.handler = new Handler(Looper.getMainLooper());
        }

        if (host.legacyEval) {
            androidx.webkit.WebViewCompat.addWebMessageListener(webView, bridgeName, allowedOrigins, listener);
        } else {
            androidx.webkit.WebViewCompat.addWebMessageListener(webView, bridgeName, allowedOrigins, androidx.webkit.WebViewCompat.getExecutionWorld(webView, ""), listener);
        }

        try {
            return host.legacyEval
                    ? androidx.webkit.WebViewCompat.addDocumentStartJavaScript(webView, script, allowedOrigins)
                    : androidx.webkit.WebViewCompat.addJavaScriptOnEvent(webView, script, 0, allowedOrigins, androidx.webkit.WebViewCompat.getExecutionWorld(webView, ""));
        } catch (RuntimeException runtimeException) {
            // If the script registration throws, the listener just added is removed before
            // rethrowing, so the view is not left with a bridge and no script.
            removeScriptFromView(webView, bridgeName);
            throw runtimeException;
        }
    }

    /**
     * reset runs first: it forgets all frames and fails every pending call with type 1. Only then
     * are the script and the listener removed.
     */
    public static void removeScript(WebView webView, androidx.webkit.ScriptHandler handle, String bridgeName) {
        of(webView).reset();
        handle.remove();
        removeScriptFromView(webView, bridgeName);
    }

    /**
     * Chooses the removal overload with the same feature test execute used, so it matches how the
     * listener was added.
     */
    public static void removeScriptFromView(WebView webView, String bridgeName) {
        if (supportsFrameWorld()) {
            androidx.webkit.WebViewCompat.removeWebMessageListener(webView, androidx.webkit.WebViewCompat.getExecutionWorld(webView, ""), bridgeName);
        } else {
            androidx.webkit.WebViewCompat.removeWebMessageListener(webView, bridgeName);
        }
    }

    /**
     * Only blobs from the frame's own origin are recorded. Adding never overwrites an existing
     * alias, and removing clears it only while it still points at this frame.
     */
    public void updateRegistration(Frame frame, String uri, boolean removing) {
        if (isBlobFrameOf(uri, frame.uri.toString())) {
            if (removing) {
                if (framesByName.get(uri) == frame) {
                    framesByName.remove(uri);
                }
            } else if (!framesByName.containsKey(uri)) {
                framesByName.put(uri, frame);
            }
        }
    }

    /**
     * Returns the frames this call detached, and always returns empty outside legacy mode. The
     * first ready report from a frame with the attached flag turns frameScriptsReady on and
     * detaches every other frame, oldest first.
     */
    public Collection collectFrames(Frame frame, boolean ready) {
        if (!legacyEval) {
            return Collections.emptyList();
        } else if (!frame.attached && (ready || frameScriptsReady)) {
            return detachFrame(frame);
        } else if (ready && frame.attached && !frameScriptsReady) {
            frameScriptsReady = true;
            List detached = new ArrayList<>();

            for (Frame candidate : (List<Frame>) this.sortedFrames()) {
                if (candidate != frame) {
                    detached.addAll(detachFrame(candidate));
                }
            }

            return detached;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Calls whose frame is no longer registered are first removed and their timeouts cancelled.
     * Their callbacks run only afterwards, so a callback that starts a new call never changes the
     * map mid-iteration.
     */
    public final void cleanupPending() {
        List detached = new ArrayList<>();
        Iterator it = pendingCalls.values().iterator();

        while (it.hasNext()) {
            PendingCall pending = (PendingCall) it.next();
            if (!isAttached(pending.frame)) {
                it.remove();
                handler.removeCallbacks(pending);
                detached.add(pending);
            }
        }

        Iterator present = detached.iterator();

        while (present.hasNext()) {
            PendingCall pending = (PendingCall) present.next();
            pending.callback.onError(new JavaScriptExecutionException(1, "Frame destroyed"));
        }

    }

    /**
     * With no frames left registered, the cleanup fails every pending call.
     */
    public void reset() {
        framesByHost.clear();
        framesByName.clear();
        nextFrameId = 0;
        frameScriptsReady = false;
        cleanupPending();
    }

    /**
     * A frame counts only while this exact object is stored under its proxy and id; a replaced or
     * detached frame fails the check.
     */
    public boolean isAttached(Frame frame) {
        Map m = (Map) framesByHost.get(Frame.keyOf(frame));
        return m != null && m.get(frame.frameId) == frame;
    }

    /**
     * The checks run in this order. An unregistered frame fails. In ready state, only frames with
     * the attached flag run, and an evaluation result is turned into an error if the frame was
     * detached meanwhile. Frame-world mode sends the script to the proxy. Anything else starts a
     * legacy message round trip.
     */
    public final void executeInFrame(Frame frame, String script, androidx.webkit.WebViewOutcomeReceiver callback) {
        if (!isAttached(frame)) {
            callback.onError(new JavaScriptExecutionException(1, "Frame destroyed"));
        } else if (frameScriptsReady && !frame.attached) {
            callback.onError(new JavaScriptExecutionException(1, "Frame destroyed"));
        } else if (frameScriptsReady) {
            webView.evaluateJavascript(script, value -> {
                if (FrameScriptHost.this.isAttached(frame)) {
                    callback.onResult(value);
                } else {
                    callback.onError(new JavaScriptExecutionException(1, "Frame destroyed"));
                }

            });
        } else if (!legacyEval) {
            String frameScript;
            if (frame.frameId == 0) {
                frameScript = script;
            } else {
                // A non-zero frame id is routed through a page-side execute helper, with the
                // script passed as a JSON-quoted string.
                frameScript = "window.__VIA_FRAMES.execute(" + frame.frameId + "," + JSONObject.quote(script) + ");";
            }

            Frame.keyOf(frame).executeJavaScript(frameScript, callback);
        } else {
            // The call is registered and given its timeout before the message is posted, so any
            // reply or failure can find it.
            PendingCall pending = new PendingCall(frame, script, callback);
            pendingCalls.put(pending.id, pending);
            handler.postDelayed(pending, 10000L);

            try {
                JSONObject message = new JSONObject();
                // The message is a fixed prefix, the JSON header (id, frame, secret), a newline,
                // then the script.
                message.put("id", pending.id).put("frame", frame.frameId).put("secret", secret);
                Frame.keyOf(frame).postMessage("VIA_EXEC " + message + "\n" + script);
            } catch (JSONException | RuntimeException exception) {
                // A failure to build or post the message completes the call at once as a type 0
                // error.
                completePending(pending, (String) null);
            }

        }
    }

    /**
     * Returns null for an unknown proxy or id. Negative ids are not clamped here.
     */
    public Frame frameFor(androidx.webkit.JavaScriptReplyProxy page, int frameId) {
        Map m = (Map) framesByHost.get(page);
        return m == null ? null : (Frame) m.get(frameId);
    }

    /**
     * Completes a call at most once. If its id is already gone or now maps to another call,
     * nothing happens, so a late reply or a late timeout is ignored.
     */
    public final void completePending(PendingCall pending, String result) {
        if (pendingCalls.remove(pending.id) != pending) {
            return;
        }

        handler.removeCallbacks(pending);
        if (result != null) {
            pending.callback.onResult(result);
        } else {
            pending.callback.onError(new JavaScriptExecutionException(0, "Frame execution failed"));
        }
    }

    public Frame frameByName(String uri) {
        return (Frame) framesByName.get(uri);
    }

    public boolean isFrameEnabled() {
        return frameScriptsReady;
    }

    /**
     * Negative ids become 0; for example, -1 becomes 0. An existing frame is returned unchanged
     * even if uri differs.
     */
    public Frame getOrCreateFrame(androidx.webkit.JavaScriptReplyProxy page, Uri uri, int frameId) {
        int normalizedFrameId = Math.max(0, frameId);
        Map m = (Map) framesByHost.get(page);
        if (m == null) {
            m = new HashMap<>();
            framesByHost.put(page, m);
        }

        Frame frame = (Frame) m.get(normalizedFrameId);
        if (frame == null) {
            frame = new Frame(this, page, uri, normalizedFrameId, nextFrameId++);
            m.put(normalizedFrameId, frame);
        }

        return frame;
    }

    /**
     * Ignores a reply unless its id names a pending call from the same proxy and frame id whose
     * frame is still registered.
     */
    public Collection handleResponse(androidx.webkit.JavaScriptReplyProxy origin, JSONObject response) {
        PendingCall pending = (PendingCall) pendingCalls.get(Long.valueOf(response.optLong("id")));
        if (pending != null && Frame.keyOf(pending.frame) == origin && pending.frame.frameId == response.optInt("frame", -1) && this.isAttached(pending.frame)) {
            // collectFrames either detaches this frame, whose call the cleanup then fails, or
            // leaves it usable in ready state. In that case the call is taken off the map and
            // rerun through evaluateJavascript.
            if (!response.optBoolean("ok") && response.optBoolean("evalBlocked")) {
                Collection removedFrames = this.collectFrames(pending.frame, true);
                if (!this.isAttached(pending.frame)) {
                    return removedFrames;
                } else {
                    pendingCalls.remove(pending.id);
                    handler.removeCallbacks(pending);
                    this.executeInFrame(pending.frame, pending.script, pending.callback);
                    return removedFrames;
                }
            } else {
                // An ok reply without a result field yields the string "null". A failure without
                // evalBlocked becomes a type 0 error.
                this.completePending(pending, response.optBoolean("ok") ? response.optString("result", "null") : null);
                return Collections.emptyList();
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Removing id 0 drops every frame under the proxy. Any other id drops only that frame, plus
     * the proxy entry once it is empty. Aliases of the removed frames are cleared and their
     * pending calls failed.
     */
    public Collection detachFrame(Frame frame) {
        if (!this.isAttached(frame)) {
            return Collections.emptyList();
        } else {
            Collection removed;
            if (frame.frameId == 0) {
                removed = ((Map) this.framesByHost.remove(Frame.keyOf(frame))).values();
            } else {
                Map m = (Map) framesByHost.get(Frame.keyOf(frame));
                m.remove(frame.frameId);
                if (m.isEmpty()) {
                    framesByHost.remove(Frame.keyOf(frame));
                }

                removed = Collections.singletonList(frame);
            }

            Iterator ite = framesByName.values().iterator();

            while (true) {
                Frame present;
                do {
                    if (!ite.hasNext()) {
                        cleanupPending();
                        return removed;
                    }

                    present = (Frame) ite.next();
                } while (present != frame && (frame.frameId != 0 || Frame.keyOf(present) != Frame.keyOf(frame)));

                // Reached for an alias of this frame, or, when id 0 was detached, for any alias
                // under the same proxy.
                ite.remove();
            }
        }
    }

    /**
     * Returns every registered frame, oldest creationOrder first.
     */
    public List sortedFrames() {
        List<Frame> frames = new ArrayList<>();

        for (Map frameMap : (Collection<Map>) framesByHost.values()) {
            frames.addAll(frameMap.values());
        }

        Collections.sort(frames, (first, second) -> Integer.compare(first.creationOrder, second.creationOrder));
        return frames;
    }

    /**
     * One frame of a page, keyed by its reply proxy and id. attached is never set in this class;
     * it is only read to gate execution in ready state.
     */
    public static final class Frame {
        public final int frameId;
        public final int creationOrder;
        public final Uri uri;
        public final androidx.webkit.JavaScriptReplyProxy key;
        public final FrameScriptHost host;
        public boolean attached;

        public Frame(FrameScriptHost fsh, androidx.webkit.JavaScriptReplyProxy page, Uri uri, int frameId, int creationOrder) {
            this.host = fsh;
            this.key = page;
            this.uri = uri;
            this.frameId = frameId;
            this.creationOrder = creationOrder;
        }

        public static androidx.webkit.JavaScriptReplyProxy keyOf(Frame frame) {
            return frame.key;
        }

        /**
         * Result is ignored; errors go to the shared default callback.
         */
        public void evaluate(String script) {
            this.evaluateWith(script, FrameScriptHost.getDefaultCallback());
        }

        public void evaluateWith(String script, androidx.webkit.WebViewOutcomeReceiver callback) {
            FrameScriptHost.executeDelegate(host, this, script, callback);
        }

        /**
         * Posts straight to the proxy, with no id or secret added.
         */
        public void sendMessage(String message) {
            key.postMessage(message);
        }
    }

    /**
     * A legacy call awaiting its reply; when posted to the handler, it serves as the call's
     * timeout.
     */
    public final class PendingCall implements Runnable {
        public final long id;
        public final Frame frame;
        public final String script;
        public final androidx.webkit.WebViewOutcomeReceiver callback;

        public PendingCall(Frame frame, String script, androidx.webkit.WebViewOutcomeReceiver callback) {
            this.id = FrameScriptHost.nextSequence(FrameScriptHost.this);
            this.frame = frame;
            // The script is kept only when the frame has the attached flag; handleResponse passes
            // it on when rerunning the call.
            this.script = !frame.attached ? null : script;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The timeout fails the call as type 0 unless a reply already completed it.
            FrameScriptHost.finishPending(FrameScriptHost.this, this, (String) null);
        }
    }
}
