/*
 * Keeps a LoadingOverlayView's content above the on-screen keyboard by setting bottom margins.
 * attach registers a global layout listener when NEEDS_GLOBAL_LAYOUT_LISTENER is set; detach
 * removes it, resets both margins and reports the keyboard hidden. While attached, either that
 * listener or onWindowInsets measures how far the host's bottom reaches past the keyboard and
 * passes it to applyBottomOffset. applyBottomOffset moves either the whole rootLayout or only
 * container, then reports visibility to the callback. location and visibleFrame are scratch
 * buffers overwritten on every call.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import com.valmeno.support.utils.ViewUtils;

/**
 * Keeps bottom margins clear of the on-screen keyboard.
 * On API 30 and below, keyboard visibility is tracked via a global layout listener;
 * on higher APIs, the window insets drive all updates.
 */
public final class KeyboardInsetHandler {
    /**
     * API 30 is included, so on that level onWindowInsets also defers to the layout-listener path.
     */
    public static final boolean NEEDS_GLOBAL_LAYOUT_LISTENER = Build.VERSION.SDK_INT <= 30;

    public final LoadingOverlayView host;
    public final IndexCallback callback;
    public final boolean reserveBottomSpace;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public final Rect visibleFrame = new Rect();
    public final int[] location = new int[2];
    /**
     * Guards attach and detach so each takes effect once per cycle and the listener is never added
     * twice.
     */
    public boolean attached;

    public KeyboardInsetHandler(LoadingOverlayView host, int minKeyboardInsetDp, IndexCallback callback) {
        this.host = host;
        this.callback = callback;
        // Kept in a field so the same listener instance can be removed from the ViewTreeObserver
        // later.
        this.layoutListener = () -> updateKeyboardOffset();
        // Picks the margin mode: true only on API 30 or higher with minKeyboardInsetDp of at least
        // 139, in which case container moves instead of rootLayout.
        this.reserveBottomSpace = Build.VERSION.SDK_INT >= 30 && minKeyboardInsetDp >= 139;
    }

    public boolean hasBottomSpace() {
        return reserveBottomSpace;
    }

    public void attach() {
        if (attached) {
            return;
        }
        attached = true;
        if (NEEDS_GLOBAL_LAYOUT_LISTENER) {
            host.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        ViewAnimations.animateLayout(host.rootLayout);
    }

    public void detach() {
        if (!attached) {
            return;
        }
        attached = false;
        if (NEEDS_GLOBAL_LAYOUT_LISTENER) {
            host.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        setBottomMargin(host.rootLayout, 0);
        setBottomMargin(host.container, 0);
        // Reports the keyboard hidden once both margins are back to 0.
        callback.accept(Boolean.FALSE);
    }

    public void onWindowInsets(WindowInsetsState insets) {
        if (!attached) {
            return;
        }
        if (NEEDS_GLOBAL_LAYOUT_LISTENER) {
            // API 30 and below: rely on global layout listener
            updateKeyboardOffset();
            return;
        }
        // Above API 30: use the insets to track the keyboard
        boolean keyboardVisible = insets.isVisible(WindowInsetsState.Type.ime());
        int imeBottom = insets.getInsets(WindowInsetsState.Type.ime()).bottom;
        host.getLocationInWindow(location);
        // The amount the host's bottom reaches past the keyboard top. With the host top at 100,
        // height 800, root height 1000 and keyboard 300, the result is 100 + 800 - 700 = 200; a
        // host ending above the keyboard gives 0.
        int keyboardOffset = keyboardVisible
                ? Math.max(0, location[1] + host.getHeight() - (host.getRootView().getHeight() - imeBottom))
                : 0;
        applyBottomOffset(keyboardVisible, keyboardOffset);
    }

    public final void updateKeyboardOffset() {
        // A host of zero height has not been laid out yet, so nothing is measured.
        if (!attached || host.getHeight() == 0) {
            return;
        }
        host.getWindowVisibleDisplayFrame(visibleFrame);
        View rootView = host.getRootView();
        rootView.getLocationOnScreen(location);
        // Keyboard height is estimated as the part of the root view below the visible frame; only
        // 120dp or more counts as a keyboard.
        int imeHeight = location[1] + rootView.getHeight() - visibleFrame.bottom;
        int threshold = ViewUtils.dpToPx(host.getContext(), 120.0F);
        boolean keyboardVisible = imeHeight >= threshold;

        host.getLocationOnScreen(location);
        // How far the host's bottom reaches below the visible frame, clamped at 0.
        int overlap = Math.max(0, location[1] + host.getHeight() - visibleFrame.bottom);
        applyBottomOffset(keyboardVisible, keyboardVisible ? overlap : 0);
    }

    public final void applyBottomOffset(boolean keyboardVisible, int offset) {
        RelativeLayout rootLayout = host.rootLayout;
        // In reserveBottomSpace mode rootLayout keeps a margin of 0 and only container is moved.
        setBottomMargin(rootLayout, reserveBottomSpace ? 0 : offset);
        if (reserveBottomSpace) {
            host.getLocationInWindow(location);
            // dialogBottom is the host's bottom raised by the offset, and container is shifted by
            // how far its bottom plus its current margin passes that line. A host bottom of 1000
            // with offset 200 gives 800, so a container bottom of 850 gets a margin of 50.
            int dialogBottom = location[1] + host.getHeight() - offset;
            host.container.getLocationInWindow(location);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) host.container.getLayoutParams();
            int contentBottom = location[1] + host.container.getHeight() + params.bottomMargin;
            int shift = keyboardVisible ? Math.max(0, contentBottom - dialogBottom) : 0;
            setBottomMargin(host.container, shift);
        }
        callback.accept(keyboardVisible);
    }

    public static void setBottomMargin(View view, int bottomMarginPx) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // An unchanged margin skips requestLayout, which avoids another layout pass, and another
        // global layout callback, when nothing moved.
        if (params.bottomMargin == bottomMarginPx) {
            return;
        }
        params.bottomMargin = bottomMarginPx;
        view.requestLayout();
    }
}
