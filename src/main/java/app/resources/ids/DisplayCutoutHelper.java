package app.resources.ids;

import android.view.WindowManager;

/** Sets how a window lays out around the display cutout (API 28+). */
public final class DisplayCutoutHelper {
    private DisplayCutoutHelper() {}

    /** mode is one of WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* (1 = short edges). */
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
