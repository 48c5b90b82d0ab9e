package app.util;

/**
 * What the window's insets tell the screens: whether the display has a cutout the layout must
 * keep clear of.
 */
public abstract class WindowInsetsUtils {

    public static boolean hasCutout;

    public static void applyCutoutFlag(boolean cutout) {
        hasCutout = cutout;
    }
}
