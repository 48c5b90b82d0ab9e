/*
 * Starts a free text selection at a screen point in a TabWebView. It injects a page script,
 * simulates a long press there, and then asks the page what was selected. startSelection opens a
 * session keyed by the web view and a random token. searchFrames finds the document, top or nested
 * frame, that owns the point, and sendTouchEvent injects the DOWN and UP pair. verifySelection
 * then keeps the native selection or shows the captured text in a dialog. Script and timer
 * callbacks first check isCurrentSession, and reset ends the session on timeouts, failures,
 * detachment, frame removal and lifecycle events.
 */
package mark.via.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;
import androidx.webkit.JavaScriptExecutionException;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;

import app.ui.choice.DialogBuilder;

import java.util.List;
import java.util.UUID;

import logging.Logger;

import org.json.JSONObject;

import androidx.webkit.WebViewOutcomeReceiver;

import app.resources.ids.ResourceIds;

import app.webview2.TabWebView;

public final class FreeSelectController implements View.OnAttachStateChangeListener, androidx.lifecycle.DefaultLifecycleObserver {
    /**
     * Runs timeouts and the delayed touch steps; reset clears every pending message on it, so
     * nothing unrelated may be posted here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * webView and token together identify the live session; frame is the frame that answered the
     * search, and null means the top document.
     */
    public TabWebView webView;
    public FrameScriptHost.Frame frame;
    public String token;

    public DialogBuilder menuDialog;
    /**
     * View-local coordinates of the simulated press; set in startSelection, then replaced by the
     * coordinates the page script returns.
     */
    public float touchX;
    public float touchY;
    /**
     * Time of the injected ACTION_DOWN, reused for the later UP or CANCEL so that all three form
     * one gesture.
     */
    public long downTime;

    /**
     * selected is set once the page reports a selection; longPressed is true only between the
     * injected DOWN and UP; dispatchingTouch is true only during sendTouchEvent.
     */
    public boolean selected;
    public boolean longPressed;
    public boolean dispatchingTouch;

    /**
     * Registers this object as an observer of the fragment, so that onStart and onDestroy can
     * reset the session.
     */
    public FreeSelectController(Fragment fragment) {
        FragmentUtils.observeLifecycle(fragment, this);
    }

    /**
     * A null frame means top-level evaluation. A frame error is reported to the callback as a null
     * value, so callers treat it like a page that did not match. The callback may be null.
     */
    public static void evaluateInFrame(TabWebView webView, FrameScriptHost.Frame frame, String script, ValueCallback<String> callback) {
        if (frame == null) {
            webView.evaluateJavascript(script, callback);
            return;
        }
        frame.evaluateWith(script, new WebViewOutcomeReceiver<String, JavaScriptExecutionException>() {
            @Override
            public void onResult(String value) {
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }

            @Override
            public void onError(JavaScriptExecutionException exception) {
                if (callback != null) {
                    callback.onReceiveValue(null);
                }
            }
        });
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public void onWebViewDetached(TabWebView webView) {
        if (this.webView == webView) {
            reset();
        }
    }

    /**
     * Page reports are ignored for other sessions, for other views (from is compared with the id
     * written into the script as __FROM__), and while the text dialog is open. Losing a selection
     * after having one ends the session.
     */
    public void onSelectionStateChanged(int from, String token, boolean selected) {
        if (isCurrentSession(webView, token)) {
            if (webView.getId() != from || menuDialog != null) {
                // Ignore
            } else if (selected) {
                this.selected = true;
            } else if (this.selected) {
                reset();
            }
        }
    }

    /**
     * Always returns false except for this class's own injected events. A real ACTION_DOWN resets
     * the session during the simulated press, or before any selection or dialog exists. Once a
     * selection is in place, touches leave it alone.
     */
    public boolean onTouchIntercept(View view, MotionEvent event) {
        if (view != webView) { // Not our webview
            return false;
        } else if (dispatchingTouch) { // Our own injected event
            return true;
        } else if ((longPressed || !selected && menuDialog == null) && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            reset();
            return false;
        }
        return false;
    }

    public void onFrameRemoved(FrameScriptHost.Frame removedFrame) {
        if (frame == removedFrame) {
            reset();
        }
    }

    public void startSelection(TabWebView webView, int x, int y, String tag) {
        // Any earlier session is ended first, so at most one session is ever live.
        reset();
        if (webView == null
                || !webView.isAttachedToWindow()
                || !webView.getSettings().getJavaScriptEnabled()
                || webView.getWidth() <= 0
                || webView.getHeight() <= 0) {
            // Silent return with no message when the view cannot run the script or has no size
            // yet.
            return;
        }
        String script = PageScripts.getFreeSelectScript(webView.getContext());
        if (script == null) {
            UiUtils.showMessageRes(webView.getContext(), ResourceIds.msg_free_select_failed);
            return;
        }
        int[] location = new int[2];
        // Converts screen coordinates to view-local ones; for example, a view at screen (0, 200)
        // touched at (100, 500) gives touchX 100 and touchY 300.
        webView.getLocationOnScreen(location);
        touchX = x - location[0];
        touchY = y - location[1];
        if (touchX < 0
                || touchY < 0
                || touchX >= webView.getWidth()
                || touchY >= webView.getHeight()) {
            // Points outside the view end here without showing a message.
            return;
        }
        this.webView = webView;
        // A fresh token per session lets stale callbacks and page scripts from earlier sessions be
        // told apart.
        String sessionToken = UUID.randomUUID().toString();
        token = sessionToken;
        webView.addOnAttachStateChangeListener(this);
        // Quoting turns the tag and token into JavaScript string literals, so any quotes inside
        // them cannot break the script.
        String escapedTag = JSONObject.quote(tag);
        String escapedToken = JSONObject.quote(sessionToken);
        // The radius is 16 dp in pixels; at density 2.75 it becomes 44.0.
        String finalScript = script.replace("__X__", String.valueOf(touchX))
                .replace("__Y__", String.valueOf(touchY))
                .replace("__WW__", String.valueOf(webView.getWidth()))
                .replace("__WH__", String.valueOf(webView.getHeight()))
                .replace("__RADIUS__", String.valueOf(16f * webView.getResources().getDisplayMetrics().density))
                .replace("__FROM__", String.valueOf(webView.getId()))
                .replace("__ACTION__", String.valueOf(111))
                .replace("__TOKEN__", escapedToken)
                .replace("__SECRET__", escapedTag);
        // If the frame search has not found the target within 3 seconds, the session is aborted;
        // searchFrames removes this callback once coordinates arrive.
        Runnable onTimeout = () -> {
            if (isCurrentSession(webView, sessionToken)) {
                abortSelection();
            }
        };
        handler.postDelayed(onTimeout, 3000L);
        // The search starts at the top window with no bounds, which also makes searchFrames
        // evaluate directly in the web view.
        searchFrames(webView, sessionToken, finalScript, "top", null, onTimeout);
    }

    public final boolean isCurrentSession(TabWebView webView, String token) {
        return this.webView == webView && this.token != null && this.token.equals(token);
    }

    public final String buildScript(String type) {
        // Calls the named method on the page's selection object only if that object carries this
        // session's token, so calls from an old session do nothing; reset builds it before
        // clearing token for this reason.
        return "(function(){var s=window.__viaFreeSelect;if(s&&s.token===" + JSONObject.quote(token) + ")return s." + type + "();})()";
    }

    /**
     * Recursive. Each answer either names a child frame index, and the search goes one level
     * deeper with path extended (for example "top" becomes "top[2]"), or gives final x and y.
     * Final coordinates start the simulated long press.
     */
    public final void searchFrames(TabWebView webView, String token, String script, String path, JSONObject targetBoundsJson, Runnable onTimeout) {
        String cancelScript = buildScript("cancel");
        String offset = targetBoundsJson == null ? "null" : targetBoundsJson.toString();
        String finalScript = script.replace("__BOUNDS__", offset);
        ValueCallback<String> topCallback = json -> {
            if (!isCurrentSession(webView, token)) {
                // Only the top-level call cancels here; frame-level stale results are cancelled
                // inside the per-frame callback.
                if (targetBoundsJson == null) {
                    webView.evaluateJavascript(cancelScript, null);
                }
                return;
            }

            JSONObject result;
            try {
                result = new JSONObject(json);
                if (result.has("frame")) {
                    int index = result.getInt("frame");
                    JSONObject bounds = result.getJSONObject("bounds");
                    searchFrames(webView, token, script, path + "[" + index + "]", bounds, onTimeout);
                    return;
                }

                double x = result.getDouble("x");
                double y = result.getDouble("y");
                // Written with negations so that NaN also aborts; with width 1080, x of 1080 is
                // already out of range.
                if (!(x >= 0) || !(x < webView.getWidth()) || !(y >= 0) || !(y < webView.getHeight())) {
                    abortSelection();
                    return;
                }
                touchX = (float) x;
                touchY = (float) y;
            } catch (Exception e) {
                abortSelection();
                return;
            }

            // The search timeout is no longer needed; from here on the press timers and
            // verifySelection's own timeout take over.
            handler.removeCallbacks(onTimeout);
            longPressed = true;
            downTime = SystemClock.uptimeMillis();
            sendTouchEvent(MotionEvent.ACTION_DOWN);
            // The press is held slightly longer than the system long-press timeout and never less
            // than 500 ms; a reported 400 gives 500.
            int longPressTimeout = ViewConfiguration.getLongPressTimeout() + 100;
            handler.postDelayed(() -> {
                if (!isCurrentSession(webView, token)) {
                    return;
                }
                sendTouchEvent(MotionEvent.ACTION_UP);
                longPressed = false;
                handler.postDelayed(() -> verifySelection(webView, token), 300L);
            }, Math.max(500, longPressTimeout));
        };
        if (targetBoundsJson == null) {
            webView.evaluateJavascript(finalScript, topCallback);
            return;
        }

        // Nested levels run the wrapped script in every known frame, because only the frame whose
        // window equals path will answer.
        List<FrameScriptHost.Frame> frames = FrameScriptHost.of(webView).sortedFrames();
        if (frames.isEmpty()) {
            abortSelection();
            return;
        }

        // Runs the script only in the frame whose window is the one at the given path.
        String secondCondition = "(function(){try{if(window!==" + path + ")return null;}catch(e){return null;}return " + finalScript + "})()";
        // Counts frames still to answer; a one-element array lets the lambdas change it, and 0
        // also marks that a frame has already won.
        final int[] pendingFrames = new int[]{frames.size()};
        for (FrameScriptHost.Frame targetFrame : frames) {
            ValueCallback<String> callback = json -> {
                // The first non-null answer wins and becomes frame; later non-null answers, or any
                // answer after the session changed, get the cancel script in their own frame.
                if (json == null || "null".equals(json)) {
                    // No match
                } else if (!isCurrentSession(webView, token) || pendingFrames[0] == 0) {
                    evaluateInFrame(webView, targetFrame, cancelScript, null);
                    return;
                } else {
                    pendingFrames[0] = 0;
                    frame = targetFrame;
                    topCallback.onReceiveValue(json);
                    return;
                }
                // Only the last outstanding no-match aborts; with three frames all answering null,
                // the count goes 3, 2, 1, 0 and the third answer aborts.
                if (pendingFrames[0] > 0 && --pendingFrames[0] == 0 && isCurrentSession(webView, token)) {
                    abortSelection();
                }
            };
            evaluateInFrame(webView, targetFrame, secondCondition, callback);
        }
    }

    /**
     * Runs 300 ms after the injected ACTION_UP and asks the page, in the chosen frame, whether a
     * native selection exists, with its own 3-second timeout.
     */
    public final void verifySelection(TabWebView webView, String token) {
        if (!isCurrentSession(webView, token)) {
            return;
        }

        Runnable onTimeout = () -> {
            if (isCurrentSession(webView, token)) {
                abortSelection();
            }
        };
        handler.postDelayed(onTimeout, 3000L);

        evaluateInFrame(webView, frame, buildScript("check"), json -> {
            if (!isCurrentSession(webView, token)) {
                return;
            }

            handler.removeCallbacks(onTimeout);
            try {
                // A null answer from a failed evaluation fails parsing and ends in the catch,
                // which aborts.
                JSONObject result = new JSONObject(json);
                // If the page reports a real selection, the session stays open so the user can
                // work with it.
                if (result.optBoolean("selected")) {
                    selected = true;
                    return;
                }
                String text = result.optString("text");
                // optString gives an empty string when text is absent, so missing and blank text
                // both abort.
                if (text.trim().isEmpty()) {
                    abortSelection();
                    return;
                }
                // The page's selection is cancelled and the action mode closed before the text is
                // shown in the app's own dialog.
                evaluateInFrame(webView, frame, buildScript("cancel"), null);
                webView.closeActionMode();
                // Dismissing the dialog, by either button or otherwise, ends the session through
                // reset.
                menuDialog = DialogBuilder.create(webView.getContext())
                        .setTitleRes(ResourceIds.title_selected_text)
                        .setMessageText(text)
                        .setNegativeButtonRes(ResourceIds.action_copy, (dialog, which) -> {
                            if (isCurrentSession(webView, token)) {
                                UiUtils.copyTextWithResId(webView.getContext(), text, ResourceIds.msg_copied);
                            }
                        })
                        .setPositiveButtonRes(android.R.string.cancel, null)
                        .setOnDismissListener(dialog -> reset());
                menuDialog.show();
            } catch (Exception e) {
                Logger.error(e);
                abortSelection();
            }
        });
    }

    @Override
    public void onStart(androidx.lifecycle.LifecycleOwner owner) {
        reset();
    }

    @Override
    public void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
        reset();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Ignore
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        reset();
    }

    public final void sendTouchEvent(int action) {
        // Events use touchX and touchY in view coordinates with the stored downTime. The flag is
        // cleared in finally, so onTouchIntercept does not swallow real touches after a dispatch
        // exception.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, touchX, touchY, 0);
        dispatchingTouch = true; // Avoid re-intercepting
        try {
            webView.dispatchTouchEvent(event);
        } finally {
            dispatchingTouch = false;
            event.recycle();
        }
    }

    public void reset() {
        TabWebView webView = this.webView;
        // Without a web view there is no session, which also makes the reset re-entered from the
        // dialog's dismiss listener return at once.
        if (webView == null) {
            return;
        }

        String script = buildScript("cancel");
        // Clearing token makes every pending callback fail isCurrentSession.
        token = null;
        handler.removeCallbacksAndMessages(null);
        // A press caught between DOWN and UP is cancelled. This must happen before this.webView is
        // cleared, because sendTouchEvent dispatches to that field.
        if (longPressed) {
            sendTouchEvent(MotionEvent.ACTION_CANCEL);
        }
        webView.removeOnAttachStateChangeListener(this);
        this.webView = null;
        selected = false;
        longPressed = false;
        if (menuDialog != null) {
            // The field is cleared before dismiss so that the dismiss listener's reset sees no
            // dialog and no web view.
            DialogBuilder dialog = menuDialog;
            menuDialog = null;
            dialog.dismiss();
        }
        // Uses the local webView and the frame still recorded, so the cancel reaches the document
        // that holds the session.
        evaluateInFrame(webView, frame, script, null);
        frame = null;
        webView.closeActionMode();
    }

    /**
     * Shows the failure message only when a session view exists to supply a context, then resets.
     */
    public final void abortSelection() {
        if (webView != null) {
            UiUtils.showMessageRes(webView.getContext(), ResourceIds.msg_free_select_failed);
        }
        reset();
    }
}
