/*
 * Pairs an int code with an optional drawable; the one-argument constructor leaves the icon null,
 * which hasIcon reports as false.
 */
package mark.via.download;

import android.graphics.drawable.Drawable;

public class IconItem {
    public final int code;
    public Drawable icon;

    public IconItem(int code) {
        this.code = code;
    }

    public IconItem(int code, Drawable icon) {
        this.code = code;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getCode() {
        return code;
    }

    public boolean hasIcon() {
        return icon != null;
    }

}
