/*
 * Lets arrow keys move focus within a dialog fragment's visible child content, and decides from
 * layout, feature support and ROM whether to use this.
 */
package app.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.valmeno.support.utils.RomUtils;
import com.valmeno.support.utils.ViewUtils;

import app.webkit.FeatureSupport;

/**
 * Utility class for D-pad key navigation inside dialog fragments.
 */
public abstract class DialogKeyNavigation {

    /** Binds D-pad key navigation to a dialog fragment. */
    public static void bindKeyNavigation(DialogFragment dialog) {
        // The Dialog must already exist, so call this after the fragment has created it; earlier
        // calls do nothing.
        if (dialog == null || dialog.getDialog() == null) {
            return;
        }

        dialog.getDialog().setOnKeyListener((d, keyCode, event) -> {
            // Only key-down arrow presses are handled; key-up and other keys return false, leaving
            // the dialog's default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        var list = dialog.getChildFragmentManager().getFragments();
                        if (list.isEmpty()) {
                            break;
                        }
                        ViewGroup container = null;
                        // The first visible child fragment's view is the focus container and must
                        // be a ViewGroup for the cast; moveFocus's result decides whether the key
                        // is consumed.
                        for (var f : list) {
                            if (f.isVisible()) {
                                container = (ViewGroup) f.getView();
                                break;
                            }
                        }
                        if (container == null) {
                            break;
                        }
                        return ViewUtils.moveFocus(container, keyCode);
                    }
                }
            }
            return false;
        });
    }

    /** Checks if this feature should be enabled for the given context. */
    public static boolean canUseFeature(Context context) {
        // Non-tablet layouts never use it; when FeatureSupport is not available it is always on,
        // and otherwise the ROM check decides.
        if (!LayoutUtils.isTabletLayout(context)) {
            return false;
        } else if (!FeatureSupport.isAvailable()) {
            return true;
        }
        // disabled on Harmony and EMUI
        return !RomUtils.isHarmony() && !RomUtils.isEmui();
    }
}
