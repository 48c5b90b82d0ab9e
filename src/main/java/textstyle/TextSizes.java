package textstyle;

import android.content.Context;

import app.resources.ids.DimenRes;

/**
 * The app's two text sizes in pixels: primary for lines and inputs, secondary for notes.
 */
public final class TextSizes {
    private TextSizes() {
    }

    public static float primary(Context context) {
        return context.getResources().getDimension(DimenRes.textSizePrimary);
    }

    public static float secondary(Context context) {
        return context.getResources().getDimension(DimenRes.textSizeSecondary);
    }
}
