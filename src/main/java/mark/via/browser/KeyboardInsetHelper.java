/*
 * Measures how much of a BackgroundLayout the on-screen keyboard covers and lifts content by
 * setting bottom margins, reporting keyboard visibility to a Consumer. Calls between start() and
 * stop() do work, and the listening flag gates the inset path. Before API 30, a global layout
 * listener drives updateKeyboardHeight. It prefers root window insets and falls back to comparing
 * the visible display frame with the view's screen position. In insets mode, only the overlay is
 * raised by its overlap with the keyboard. Otherwise the root layout takes the full keyboard
 * height as its margin.
 */
package mark.via.browser;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valmeno.support.utils.ViewUtils;

import androidx.core.util.Consumer;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

public final class KeyboardInsetHelper {

    public final BackgroundLayout view;
    public final Consumer callback;
    public final boolean useInsets;
    public final Rect visibleFrame = new Rect();
    public final int[] location = new int[2];
    public boolean listening;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            this::updateKeyboardHeight;

    public KeyboardInsetHelper(BackgroundLayout view, int targetSdk, Consumer callback) {
        this.view = view;
        this.callback = callback;
        // Both the running platform and the supplied targetSdk must meet their thresholds. If
        // either falls short, applyKeyboardHeight moves the whole root layout instead of just the
        // overlay.
        useInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && targetSdk >= 139;
    }

    public static void setBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Returning early when the margin is unchanged avoids a requestLayout. On older platforms
        // that would fire the global layout listener and start another measurement pass.
        if (params.bottomMargin == margin) return;
        params.bottomMargin = margin;
        view.requestLayout();
    }

    public void onInsetsChanged(WindowInsetsCompat insets) {
        // Insets that arrive after stop() are ignored, so the zero margins stop() restored are not
        // overwritten.
        if (!listening) return;
        boolean keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        // The IME inset is turned into the part overlapping this view. Example: view top at 100,
        // view height 1800, root height 2000 and IME inset 600 give 100 + 1800 - (2000 - 600) =
        // 500. A hidden keyboard gives 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || keyboardVisible) {
            view.getLocationInWindow(location);
            height = keyboardVisible
                    ? Math.max(0, location[1] + view.getHeight() - (view.getRootView().getHeight() - height))
                    : 0;
        } else {
            // On pre-R platforms whose insets report no IME, the visible display frame is measured
            // instead.
            height = computeKeyboardHeight();
            keyboardVisible = height > 0;
        }
        applyKeyboardHeight(keyboardVisible, height);
    }

    // A covered area smaller than 120dp is not treated as a keyboard.
    public final int computeKeyboardHeight() {
        view.getWindowVisibleDisplayFrame(visibleFrame);
        view.getRootView().getLocationOnScreen(location);
        if (location[1] + view.getRootView().getHeight() - visibleFrame.bottom
                < ViewUtils.dpToPx(view.getContext(), 120.0F)) return 0;
        // Only the overlap with this view counts: its screen top plus height, minus the frame
        // bottom, clamped at zero.
        view.getLocationOnScreen(location);
        return Math.max(0, location[1] + view.getHeight() - visibleFrame.bottom);
    }

    public final void updateKeyboardHeight() {
        // Root insets are null when the view is not attached, so the display-frame measurement is
        // used directly.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        if (insets != null) {
            onInsetsChanged(insets);
            return;
        }
        int height = computeKeyboardHeight();
        applyKeyboardHeight(height > 0, height);
    }

    public void start() {
        if (listening) return;
        listening = true;
        // On API 30 and above, no layout listener is added, and keyboard changes are expected
        // through insets only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        // Requests a fresh insets dispatch from the root layout, so the keyboard state at start
        // time is picked up without waiting for a change.
        ViewCompat.requestApplyInsets(view.rootLayout);
    }

    public void stop() {
        if (!listening) return;
        listening = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Stopping always restores both margins and reports the keyboard as hidden, even if it is
        // still on screen.
        setBottomMargin(view.rootLayout, 0);
        setBottomMargin(view.overlayLayout, 0);
        callback.accept(false);
    }

    public final void applyKeyboardHeight(boolean keyboardVisible, int height) {
        // In insets mode the root layout's margin stays zero. Otherwise the full height goes to
        // the root layout and the overlay is left untouched.
        setBottomMargin(view.rootLayout, isInsetsSupported() ? 0 : height);
        if (isInsetsSupported()) {
            view.getLocationInWindow(location);
            int keyboardTop = location[1] + view.getHeight() - height;
            view.overlayLayout.getLocationInWindow(location);
            // The overlay's current bottom margin is added back, so the overlap is measured from
            // its unshifted position. Example: bottom 1700 with margin 200 gives 1900, and a
            // keyboard top at 1400 yields margin 500. Without this, repeated calls would alternate
            // between values.
            int overlayBottom = location[1] + view.overlayLayout.getHeight()
                    + ((ViewGroup.MarginLayoutParams) view.overlayLayout.getLayoutParams()).bottomMargin;
            setBottomMargin(view.overlayLayout,
                    keyboardVisible ? Math.max(0, overlayBottom - keyboardTop) : 0);
        }
        callback.accept(keyboardVisible);
    }

    public boolean isInsetsSupported() {
        return useInsets;
    }

}
