package app.resources.ids;

import android.graphics.drawable.Drawable;

/**
 * Remembers the background drawable the browser window shows now, so that other views (blurred
 * panels, the theme image) can draw the same one.
 */
public final class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    private Drawable background;

    public static ThemeManager get() {
        return INSTANCE;
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** The window or background image now shows this drawable. */
    public void register(Drawable background) {
        this.background = background;
    }

    /** The drawable last registered, or null before any. */
    public Drawable getBackground() {
        return background;
    }
}
