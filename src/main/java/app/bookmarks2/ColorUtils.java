package app.bookmarks2;

public final class ColorUtils {

    public static final ColorUtils INSTANCE = new ColorUtils();

    /** Whether the colour's weighted luminance is at least 192. */
    public final boolean isLight(int color) {
        // Rec. 601 luma weights; white 0xFFFFFF gives 255 and counts as light, mid grey 0x808080
        // gives 128 and does not.
        return (((double)((color >> 16) & 0xFF)*0.299) + (((color >> 8) & 0xFF)*0.587) + ((color & 0xFF)*0.114)) >= 192;
    }

    /** Mixes two colours channel by channel, ratio weighing color1; the result is opaque. */
    public final int blend(int color1, int color2, float ratio) {
        // Channels truncate, e.g. 0xFF0000 and 0x0000FF at 0.5 give 0xFF7F007F.
        float inverseRatio = 1f - ratio;
        return ((int)((color1 & 255) * ratio + (color2 & 255) * inverseRatio) & 255)
                | (255 << 24)
                | ((int)(((color1 >> 16) & 255) * ratio + ((color2 >> 16) & 255) * inverseRatio) & 255) << 16
                | ((int)(((color1 >> 8) & 255) * ratio + ((color2 >> 8) & 255) * inverseRatio) & 255) << 8;
    }

}
