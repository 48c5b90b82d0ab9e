/*
 * A ListItem with a drawable, its content description, and an enabled flag for the icon that is
 * separate from the disabled flag passed to ListItem.
 */
package app.list;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public class IconItem extends ListItem {
    public Drawable icon;
    public String contentDescription;
    public boolean enabled;

    /**
     * Passes disabled as false.
     */
    public IconItem(int id, String title, String title2, Drawable icon, String contentDescription, boolean enabled) {
        this(id, title, title2, icon, contentDescription, enabled, false);
    }

    public IconItem(int id, String title, String title2, Drawable icon, String contentDescription, boolean enabled, boolean disabled) {
        super(id, title, title2, disabled);
        this.icon = icon;
        this.contentDescription = contentDescription;
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        IconItem iconItem = (IconItem) o;
        // Drawables are compared with Drawable.equals, which is identity unless a subclass
        // overrides it; enabled is not compared.
        return Objects.equals(icon, iconItem.icon) && Objects.equals(contentDescription, iconItem.contentDescription);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares and leaves enabled out, so equal items
        // always share a hash.
        return Objects.hash(super.hashCode(), icon, contentDescription);
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
