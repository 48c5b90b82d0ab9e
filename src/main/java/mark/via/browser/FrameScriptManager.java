/*
 * Tracks, for each WebView, the frames that scripts can run in and the script runs still waiting
 * for results. Each FrameProxy owns a map from frame id to FrameHandle, and a handle counts as
 * live only while it is the exact object stored there. evaluate has three routes. It sends a
 * script straight to the proxy when frame injection is supported. In legacy mode it posts the
 * script as a message, tracked by a PendingExec with a 10 second timeout. Once bulk mode has
 * started, it runs the script in the WebView itself. addScript must run first, because it sets the
 * legacy flag, the secret and the handler.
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

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceIds4;
import unnamed.FrameProxy;
import unnamed.sw3;
import unnamed.StringChecks;
import unnamed.ScriptRegistration;
import callback.ResultCallback;
import logging.Logger;

public final class FrameScriptManager {
    /**
     * Shared fallback callback. It ignores success and logs failures, except error type 1, which
     * this class uses for "Frame destroyed", so routine frame teardown is not logged.
     */
    public static final ResultCallback LOG_CALLBACK = new ResultCallback() {
        public void onSuccess(String result) {
        }

        public void onFailure(JavaScriptExecutionException exception) {
            if (exception.getErrorType() != 1) {
                Logger.i("Frame script execution failed (%d)", Integer.valueOf(exception.getErrorType()));
            }
        }

        @Override // callback.ResultCallback
        public void onResult(Object result) {
            onSuccess((String) result);
        }

        @Override // callback.ResultCallback
        public void onError(Throwable th) {
            // Every error this class reports is a JavaScriptExecutionException, so the cast holds
            // for its own calls.
            onFailure((JavaScriptExecutionException) th);
        }
    };
    /**
     * Despite its name, this counter supplies FrameHandle.order: it rises by one for each new
     * handle and goes back to 0 on reset.
     */
    public int m_nextFrameId;
    public long m_nextExecId;
    /**
     * Set once a main frame reports blocked eval in legacy mode. From then until reset, only main
     * frames can run scripts, and they run through the WebView.
     */
    public boolean m_bulkDone;
    public final WebView m_webView;
    /**
     * Keyed by proxy identity rather than equals; the inner map holds the one live handle for each
     * frame id.
     */
    public final Map<FrameProxy, Map<Integer, FrameHandle>> m_framesByOwner = new IdentityHashMap();
    public final Map<String, FrameHandle> m_blobFrames = new HashMap();
    public final Map<Long, PendingExec> m_pendingExecs = new HashMap();
    /**
     * Created only in legacy mode, on the main looper, lazily; it runs the exec timeouts.
     */
    public Handler m_handler;
    public boolean m_legacyMode;
    public String m_secret;

    public static final class FrameHandle {
        public final FrameScriptManager owner;
        public final FrameProxy key;
        public final Uri uri;
        public final int frameId;
        public final int order;
        /**
         * The constructor never sets this; it stays false until a caller marks the handle, and it
         * decides the retry and bulk behaviour.
         */
        public boolean isMain;

        public FrameHandle(FrameScriptManager frameScriptManager, FrameProxy proxy, Uri uri, int frameId, int order) {
            owner = frameScriptManager;
            key = proxy;
            this.uri = uri;
            this.frameId = frameId;
            this.order = order;
        }

        public static FrameProxy getKey(FrameHandle frameHandle) {
            return frameHandle.key;
        }

        public void evaluate(String script) {
            evaluateWithCallback(script, defaultCallback());
        }

        public void evaluateWithCallback(String script, ResultCallback callback) {
            executeInFrame(owner, this, script, callback);
        }

        /**
         * Posts the script as a bare message, with no exec record, timeout or callback.
         */
        public void evaluateOnly(String script) {
            key.postMessage(script);
        }
    }

    public static ResultCallback defaultCallback() {
        return LOG_CALLBACK;
    }

    public static void executeInFrame(FrameScriptManager frameScriptManager, FrameHandle frameHandle, String script, ResultCallback callback) {
        frameScriptManager.evaluate(frameHandle, script, callback);
    }

    /**
     * Pre-increments, so the first id is 1 and 0 is never issued. A reply with no id reads as 0
     * through optLong and matches nothing.
     */
    public static long nextExecId(FrameScriptManager frameScriptManager) {
        long j;
        frameScriptManager.m_nextExecId = j = frameScriptManager.m_nextExecId + 1;
        return j;
    }

    public static void finishExec(FrameScriptManager frameScriptManager, PendingExec pendingExec, String result) {
        frameScriptManager.completeExec(pendingExec, result);
    }

    /**
     * One manager per WebView, cached in the view's tag and created on first request.
     */
    public static FrameScriptManager forView(WebView webView) {
        FrameScriptManager manager = (FrameScriptManager) webView.getTag(ResourceIds4.tag_frame_script_manager);
        if (manager == null) {
            manager = new FrameScriptManager(webView);
            webView.setTag(ResourceIds4.tag_frame_script_manager, manager);
        }
        return manager;
    }

    public FrameScriptManager(WebView webView) {
        m_webView = webView;
    }

    public static boolean isBlobOfOrigin(String url, String origin) {
        if ("null".equals(origin)) {
            return url.startsWith("blob:null/") && url.length() > 10;
        }
        return url.startsWith("blob:") && sameOrigin(url.substring(5), origin);
    }

    public static boolean supportsInjectionInFrame() {
        return Build.VERSION.SDK_INT >= 24 && StringChecks.isBlank("JS_INJECTION_IN_FRAME_AND_WORLD");
    }

    public static boolean sameOrigin(String url, String origin) {
        try {
            URI uri = new URI(url);
            URL originUrl = new URL(origin);
            String protocol = originUrl.getProtocol();
            // Only http and https origins can match, and the URL's scheme must equal the origin's
            // scheme, ignoring case.
            if (!"https".equalsIgnoreCase(protocol) && !"http".equalsIgnoreCase(protocol)) {
                return false;
            }
            if (!protocol.equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
            URL url2 = uri.toURL();
            if (!originUrl.getHost().isEmpty() && originUrl.getHost().equalsIgnoreCase(url2.getHost())) {
                int port = url2.getPort() == -1 ? "https".equalsIgnoreCase(protocol) ? 443 : 80 : url2.getPort();
                int port2 = originUrl.getPort() == -1 ? "https".equalsIgnoreCase(protocol) ? 443 : 80 : originUrl.getPort();
                return port <= 65535 && port == port2;
            }
            return false;
        } catch (URISyntaxException | MalformedURLException unused) {
            return false;
        }
    }

    public static boolean supportsDocumentStart() {
        return supportsInjectionInFrame() || (Build.VERSION.SDK_INT >= 24 && StringChecks.isBlank("DOCUMENT_START_SCRIPT") && StringChecks.isBlank("WEB_MESSAGE_LISTENER"));
    }

    public static ScriptRegistration addScript(WebView webView, String script, String jsObjectName, Set<String> allowedOrigins, String secret, sw3.a listener) {
        FrameScriptManager forView = forView(webView);
        // The mode is recomputed on every call, and the secret replaces any earlier secret for
        // this WebView.
        forView.m_legacyMode = !supportsInjectionInFrame();
        forView.m_secret = secret;
        if (forView.m_legacyMode && forView.m_handler == null) {
            forView.m_handler = new Handler(Looper.getMainLooper());
        }
        if (forView.m_legacyMode) {
            sw3.d(webView, jsObjectName, allowedOrigins, listener);
        } else {
            sw3.c(webView, jsObjectName, allowedOrigins, sw3.g(webView, ""), listener);
        }
        try {
            if (forView.m_legacyMode) {
                return sw3.a(webView, script, allowedOrigins);
            }
            return sw3.b(webView, script, 0, allowedOrigins, sw3.g(webView, ""));
        } catch (RuntimeException e) {
            unregisterScript(webView, jsObjectName);
            throw e;
        }
    }

    public static void removeScript(WebView webView, ScriptRegistration registration, String jsObjectName) {
        // Resetting first fails every pending exec with "Frame destroyed" before the registration
        // is removed.
        forView(webView).reset();
        registration.remove();
        unregisterScript(webView, jsObjectName);
    }

    public static void unregisterScript(WebView webView, String jsObjectName) {
        // The branch follows the current capability check, the same test addScript uses for its
        // legacy flag.
        if (supportsInjectionInFrame()) {
            sw3.l(webView, sw3.g(webView, ""), jsObjectName);
        } else {
            sw3.m(webView, jsObjectName);
        }
    }

    public void updateBlobFrame(FrameHandle frameHandle, String blobUrl, boolean remove) {
        // Only blob URLs of the frame's own origin are tracked; all others are ignored.
        if (!isBlobOfOrigin(blobUrl, frameHandle.uri.toString())) {
            return;
        }
        if (remove) {
            // A frame can remove only an entry it owns itself, never another frame's.
            if (m_blobFrames.get(blobUrl) != frameHandle) {
                return;
            }
            m_blobFrames.remove(blobUrl);
        } else if (m_blobFrames.containsKey(blobUrl)) {
        } else {
            // Reached only when no frame owns the URL yet, so the first owner is never replaced.
            m_blobFrames.put(blobUrl, frameHandle);
        }
    }

    public Collection<FrameHandle> collectFrames(FrameHandle frameHandle, boolean evalBlocked) {
        if (!m_legacyMode) {
            return Collections.emptyList();
        }
        // A non-main frame is dropped when its eval was blocked or when bulk mode is already on.
        if (!frameHandle.isMain && (evalBlocked || m_bulkDone)) {
            return removeFrame(frameHandle);
        }
        // The first blocked main frame turns bulk mode on and removes every other frame in
        // creation order. It returns all the handles it removed.
        if (evalBlocked && frameHandle.isMain && !m_bulkDone) {
            m_bulkDone = true;
            ArrayList arrayList = new ArrayList();
            for (FrameHandle frameHandle2 : sortedFrames()) {
                if (frameHandle2 != frameHandle) {
                    arrayList.addAll(removeFrame(frameHandle2));
                }
            }
            return arrayList;
        }
        return Collections.emptyList();
    }

    public final void cancelPendingExecs() {
        // Dead execs are gathered first and their callbacks fire after the loop, so a callback
        // that starts new work cannot change the map mid-iteration.
        ArrayList arrayList = new ArrayList();
        Iterator<PendingExec> it = m_pendingExecs.values().iterator();
        while (it.hasNext()) {
            PendingExec pendingExec = it.next();
            if (!isFrameAlive(pendingExec.frame)) {
                it.remove();
                m_handler.removeCallbacks(pendingExec);
                arrayList.add(pendingExec);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            ((PendingExec) it2.next()).callback.onError(new JavaScriptExecutionException(1, "Frame destroyed"));
        }
    }

    public void reset() {
        // With every frame gone, the cancelPendingExecs call below fails all outstanding execs.
        m_framesByOwner.clear();
        m_blobFrames.clear();
        m_nextFrameId = 0;
        m_bulkDone = false;
        cancelPendingExecs();
    }

    public boolean isFrameAlive(FrameHandle frameHandle) {
        Map<Integer, FrameHandle> map = m_framesByOwner.get(FrameHandle.getKey(frameHandle));
        // This is an identity test: a removed handle, or one replaced by a newer handle under the
        // same id, reports dead.
        return map != null && map.get(frameHandle.frameId) == frameHandle;
    }

    public final void evaluate(FrameHandle frameHandle, String script, ResultCallback callback) {
        // A dead frame fails at once with error type 1. So does a non-main frame once bulk mode is
        // on.
        if (!isFrameAlive(frameHandle) || (m_bulkDone && !frameHandle.isMain)) {
            callback.onError(new JavaScriptExecutionException(1, "Frame destroyed"));
        } else if (m_bulkDone) {
            // Liveness is checked again when the result arrives, because the frame may have been
            // removed in the meantime.
            m_webView.evaluateJavascript(script, result -> {
                if (isFrameAlive(frameHandle)) {
                    callback.onResult(result);
                } else {
                    callback.onError(new JavaScriptExecutionException(1, "Frame destroyed"));
                }
            });
        } else if (!m_legacyMode) {
            // Id 0 gets the script unchanged. Any other id wraps it as a JSON string literal; for
            // example, frame 3 gives window.__VIA_FRAMES.execute(3,"...");.
            FrameHandle.getKey(frameHandle).evaluateScript(frameHandle.frameId == 0 ? script : "window.__VIA_FRAMES.execute(" + frameHandle.frameId + "," + JSONObject.quote(script) + ");", callback);
        } else {
            PendingExec pendingExec = new PendingExec(frameHandle, script, callback);
            m_pendingExecs.put(Long.valueOf(pendingExec.execId), pendingExec);
            // The record and its 10000 ms timeout exist before the message goes out. If no reply
            // comes, run completes the exec with null.
            m_handler.postDelayed(pendingExec, 10000L);
            try {
                // The header line is VIA_EXEC followed by JSON with id, frame and secret; the
                // script comes after the newline.
                FrameHandle.getKey(frameHandle).postMessage("VIA_EXEC " + new JSONObject().put("id", pendingExec.execId).put("frame", frameHandle.frameId).put("secret", m_secret) + "\n" + script);
            } catch (JSONException | RuntimeException unused) {
                completeExec(pendingExec, null);
            }
        }
    }

    public FrameHandle getFrame(FrameProxy proxy, int frameId) {
        Map<Integer, FrameHandle> map = m_framesByOwner.get(proxy);
        if (map == null) {
            return null;
        }
        return map.get(frameId);
    }

    public final void completeExec(PendingExec pendingExec, String result) {
        // Only the matching record is removed, so completion happens once. A late reply after a
        // timeout, or a timeout after a reply, finds nothing and returns.
        if (m_pendingExecs.remove(Long.valueOf(pendingExec.execId)) != pendingExec) {
            return;
        }
        m_handler.removeCallbacks(pendingExec);
        ResultCallback callback = pendingExec.callback;
        // A null result becomes error type 0. It comes from a timeout, a failed post or an
        // ok=false reply.
        if (result != null) {
            callback.onResult(result);
        } else {
            callback.onError(new JavaScriptExecutionException(0, "Frame execution failed"));
        }
    }

    public FrameHandle getBlobFrame(String blobUrl) {
        return m_blobFrames.get(blobUrl);
    }

    public boolean isBulkDone() {
        return m_bulkDone;
    }

    public FrameHandle obtainFrame(FrameProxy proxy, Uri uri, int index) {
        // Negative indexes clamp to 0; for example, -1 becomes frame id 0.
        int frameId = Math.max(0, index);
        Map<Integer, FrameHandle> map2 = m_framesByOwner.get(proxy);
        if (map2 == null) {
            map2 = new HashMap<>();
            m_framesByOwner.put(proxy, map2);
        }
        FrameHandle frameHandle = map2.get(frameId);
        // An existing handle is returned as it is, keeping its first uri and order; only a new
        // handle uses up an order number.
        if (frameHandle == null) {
            int nextFrameId = m_nextFrameId;
            m_nextFrameId = nextFrameId + 1;
            FrameHandle newFrame = new FrameHandle(this, proxy, uri, frameId, nextFrameId);
            map2.put(frameId, newFrame);
            return newFrame;
        }
        return frameHandle;
    }

    public Collection<FrameHandle> onExecResult(FrameProxy proxy, JSONObject message) {
        PendingExec pendingExec = m_pendingExecs.get(message.optLong("id"));
        // The reply must name a pending exec and come from the same proxy and frame id, and that
        // frame must still be live; any other reply is ignored.
        if (pendingExec != null && FrameHandle.getKey(pendingExec.frame) == proxy && pendingExec.frame.frameId == message.optInt("frame", -1) && isFrameAlive(pendingExec.frame)) {
            if (!message.optBoolean("ok") && message.optBoolean("evalBlocked")) {
                Collection<FrameHandle> collectFrames = collectFrames(pendingExec.frame, true);
                // A removed non-main frame has already had this exec failed by cancelPendingExecs.
                if (!isFrameAlive(pendingExec.frame)) {
                    return collectFrames;
                }
                // A frame still live here is a main frame, and bulk mode is now on, so the exec is
                // re-run through the WebView route using its kept script.
                m_pendingExecs.remove(Long.valueOf(pendingExec.execId));
                m_handler.removeCallbacks(pendingExec);
                evaluate(pendingExec.frame, pendingExec.script, pendingExec.callback);
                return collectFrames;
            }
            // On success, a missing result string becomes "null".
            completeExec(pendingExec, message.optBoolean("ok") ? message.optString("result", "null") : null);
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

    public Collection<FrameHandle> removeFrame(FrameHandle frameHandle) {
        if (!isFrameAlive(frameHandle)) {
            return Collections.emptyList();
        }
        Collection<FrameHandle> removed;
        // Frame id 0 removes its proxy's whole entry and returns every handle of that proxy. Any
        // other id removes one handle, and removes the proxy entry once it is empty.
        if (frameHandle.frameId == 0) {
            removed = m_framesByOwner.remove(FrameHandle.getKey(frameHandle)).values();
        } else {
            Map<Integer, FrameHandle> map = m_framesByOwner.get(FrameHandle.getKey(frameHandle));
            map.remove(Integer.valueOf(frameHandle.frameId));
            if (map.isEmpty()) {
                m_framesByOwner.remove(FrameHandle.getKey(frameHandle));
            }
            removed = Collections.singletonList(frameHandle);
        }
        Iterator<FrameHandle> it = m_blobFrames.values().iterator();
        while (it.hasNext()) {
            FrameHandle next = it.next();
            // Blob entries are dropped if the removed frame owned them, or, when id 0 goes, if any
            // frame of that proxy owned them.
            if (next == frameHandle || (frameHandle.frameId == 0 && FrameHandle.getKey(next) == FrameHandle.getKey(frameHandle))) {
                it.remove();
            }
        }
        cancelPendingExecs();
        return removed;
    }

    public List<FrameHandle> sortedFrames() {
        ArrayList<FrameHandle> arrayList = new ArrayList<>();
        Iterator<Map<Integer, FrameHandle>> it = m_framesByOwner.values().iterator();
        while (it.hasNext()) {
            arrayList.addAll(it.next().values());
        }
        Collections.sort(arrayList, (frameHandle, frameHandle2) -> Integer.compare(frameHandle.order, frameHandle2.order));
        return arrayList;
    }

    public final class PendingExec implements Runnable {
        public final FrameHandle frame;
        public final String script;
        public final ResultCallback callback;
        public final long execId = FrameScriptManager.nextExecId(FrameScriptManager.this);

        public PendingExec(FrameHandle frameHandle, String script, ResultCallback callback) {
            frame = frameHandle;
            // Only main-frame scripts are kept, because only a main frame is re-run after blocked
            // eval.
            this.script = !frameHandle.isMain ? null : script;
            this.callback = callback;
        }

        @Override // java.lang.Runnable
        public void run() {
            // This is the timeout path. It reports an execution failure unless a reply already
            // completed the exec.
            FrameScriptManager.finishExec(FrameScriptManager.this, this, null);
        }
    }
}
