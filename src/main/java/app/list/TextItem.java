/*
 * A titled entry with its own item id, an optional icon and a disabled flag. Equality covers the
 * title, the id and disabled, but not the icon.
 */
package app.list;

import android.graphics.drawable.Drawable;

public class TextItem extends Item {
    public int itemId;
    public Drawable icon;
    public boolean disabled;

    /**
     * The item starts enabled.
     */
    public TextItem(int itemId, String title, Drawable icon) {
        this(itemId, title, icon, false);
    }

    public TextItem(int itemId, String title, Drawable icon, boolean disabled) {
        super(title);
        this.itemId = itemId;
        this.icon = icon;
        this.disabled = disabled;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TextItem that = (TextItem) o;
        return itemId == that.itemId && disabled == that.disabled;
    }

    @Override
    public int hashCode() {
        // For example, a null title, itemId 3 and disabled true give 0, then 31*0+3=3, then
        // 31*3+1=94.
        int result = super.hashCode();
        result = 31 * result + itemId;
        result = 31 * result + (disabled ? 1 : 0);
        return result;
    }

}
