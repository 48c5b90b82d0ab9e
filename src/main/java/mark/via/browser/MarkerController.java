/*
 * Runs an element-marking mode across the frames of one WebView by sending scripts to each
 * registered frame. start enables marking in every frame, and frames report picked filters through
 * onFilterReceived. That method records the reporting frame as the active one and passes the
 * filter to the listener. showFilterDialog pauses all frames and asks for confirmation; confirming
 * runs a hide script in the active frame, stops marking and reports the host and filter. The
 * session counter, advanced by each stop, lets frame messages and dialog callbacks from an earlier
 * session be recognised and dropped.
 */
package mark.via.browser;

import android.webkit.WebView;

import app.ui.choice.DialogBuilder;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import app.bookmarks2.MarkerScripts;

public final class MarkerController {
    public interface MarkerListener {
        void onFilterChanged(String filter);

        void onFilterCleared(String uiHost, String hostFilter);
    }

    /**
     * A HashSet, so adding the same frame twice keeps one entry and each frame gets each broadcast
     * script once.
     */
    public final Set<FrameScriptHost.Frame> frames = new HashSet<>();
    public final WebView webView;
    public MarkerListener listener;
    /**
     * The frame whose filter was last accepted; only this frame receives scripts sent through
     * evaluate() and the hide script.
     */
    public FrameScriptHost.Frame activeFrame;
    /**
     * Non-null while the confirmation dialog is open; while set, onFilterReceived,
     * showFilterDialog and evaluate() all return early.
     */
    public DialogBuilder pausedDialog;
    public long session;
    public String filter = "";

    public MarkerController(WebView webView) {
        this.webView = webView;
    }

    /**
     * Caches one controller per WebView in the view's tag, so repeated calls for the same view
     * return the same instance.
     */
    public static MarkerController forView(WebView webView) {
        MarkerController controller = (MarkerController) webView.getTag(IdRes.markerTag);
        if (controller == null) {
            controller = new MarkerController(webView);
            webView.setTag(IdRes.markerTag, controller);
        }
        return controller;
    }

    public void start(MarkerListener markerListener) {
        // stop() runs first, so any earlier listener, dialog and filter are dropped and the
        // session advances. On the first start the session goes from 0 to 1, so each frame
        // receives __setMarkerEnabled(true,1).
        stop();
        listener = markerListener;

        for (FrameScriptHost.Frame frame : frames) {
            frame.evaluate("window.__setMarkerEnabled(true," + session + ");");
        }
    }

    public void stop() {
        listener = null;
        // A new session makes late frame messages and dialog callbacks of the old one be ignored.
        session++;
        activeFrame = null;
        filter = "";

        // The session was already advanced, so when the dialog's dismiss listener runs it returns
        // early; pausedDialog is therefore cleared here.
        if (pausedDialog != null) {
            pausedDialog.dismiss();
        }
        pausedDialog = null;

        for (FrameScriptHost.Frame frame : frames) {
            frame.evaluate("window.__setMarkerEnabled(false);");
        }
    }

    /**
     * Does the same as stop() and also forgets every frame, so later broadcasts reach none of
     * them.
     */
    public void reset() {
        stop();
        frames.clear();
    }

    public void addFrame(FrameScriptHost.Frame frame) {
        frames.add(frame);
        if (listener != null) {
            // A frame that joins while marking is on gets the current session and the current
            // pause state, so it matches the frames already running.
            frame.evaluate("window.__setMarkerEnabled(true," + session + ");window.__setMarkerPaused("
                + (pausedDialog != null) + ");");
        }
    }

    public void removeFrame(FrameScriptHost.Frame frame) {
        frames.remove(frame);
        // Losing the active frame drops its filter and dismisses the dialog; the session is
        // unchanged, so the dismiss listener clears pausedDialog and unpauses the remaining
        // frames.
        if (activeFrame == frame) {
            activeFrame = null;
            filter = "";
            if (pausedDialog != null) {
                pausedDialog.dismiss();
            }
            if (listener != null) {
                listener.onFilterChanged("");
            }
        }
    }

    /**
     * Goes through evaluate(), so nothing is sent unless there is a listener, an active frame and
     * no open dialog.
     */
    public void markParent() {
        evaluate("window.__markParent();");
    }

    public void markChild() {
        evaluate("window.__markChild();");
    }

    public void onFilterReceived(FrameScriptHost.Frame frame, JSONObject data) {
        // A message from a frame that was removed, or one that arrives while a dialog is open, is
        // ignored.
        if (listener == null || pausedDialog != null || !frames.contains(frame)) {
            return;
        }

        long id = data.optLong("session");
        // For example, a message stamped with session 1 that arrives after a second start (session
        // 2) is dropped.
        if (id != session) {
            return;
        }
        String value = data.optString("filter");
        if (value.isEmpty()) {
            return;
        }
        // Only one frame holds a marker at a time, so the frame that was active before is told to
        // clear its marker.
        if (activeFrame != null && activeFrame != frame) {
            activeFrame.evaluate("window.__clearMarker();");
        }
        activeFrame = frame;
        filter = value;
        listener.onFilterChanged(filter);
    }

    public void showFilterDialog() {
        if (listener == null || activeFrame == null || pausedDialog != null) {
            return;
        }

        // These snapshots let the dialog callbacks act on the filter, frame and session as they
        // were when the dialog opened.
        String currentFilter = filter;
        FrameScriptHost.Frame frame = activeFrame;
        String currentHost = frame.uri.getHost();
        long currentSession = session;

        // Every frame is paused, not only the active one, so no frame can report a new filter
        // while the dialog is open.
        for (FrameScriptHost.Frame managedFrame : frames) {
            managedFrame.evaluate("window.__setMarkerPaused(true);");
        }

        pausedDialog = DialogBuilder.create(webView.getContext())
                .setTitleRes(ResourceIds.markerDialogTitle)
                .setMessageText(webView.getContext().getString(ResourceIds.markerDialogMessage) + '(' + currentFilter + ')')
                .setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                    // Acts only if the session and the active frame are the same as when the
                    // dialog opened. The listener is copied before stop() sets it to null, so
                    // onFilterCleared can still be called afterwards.
                    if (session != currentSession || activeFrame != frame) {
                        return;
                    }
                    String uiHost = currentHost;
                    MarkerListener target = listener;
                    frame.evaluate(MarkerScripts.INSTANCE.hideElementScript(currentFilter));
                    stop();
                    target.onFilterCleared(uiHost, currentFilter);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> {
                    // After a confirm, stop() has already advanced the session, so this returns
                    // early; cancel or any other dismiss in the same session unpauses all frames.
                    if (session != currentSession) {
                        return;
                    }
                    pausedDialog = null;
                    for (FrameScriptHost.Frame managedFrame : frames) {
                        managedFrame.evaluate("window.__setMarkerPaused(false);");
                    }
                });
        pausedDialog.show();
    }

    public void setPaused(boolean paused) {
        // Routed through evaluate(), so it reaches only the active frame and is dropped while the
        // dialog is open.
        evaluate("window.__setMarkerPaused(" + paused + ");");
    }

    /**
     * This shared gate means marking scripts run only when a listener, an active frame and no
     * paused dialog are all present.
     */
    public final void evaluate(String script) {
        if (listener == null || activeFrame == null || pausedDialog != null) {
            return;
        }
        activeFrame.evaluate(script);
    }
}
