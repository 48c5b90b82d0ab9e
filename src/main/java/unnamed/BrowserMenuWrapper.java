/*
 * Mutable holder for one browser menu entry: a fixed id plus an icon, a label and an added flag
 * that a list can toggle in place.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class BrowserMenuWrapper {
    /**
     * Browser menu item ID.
     */
    public final int id;
    /**
     * Browser menu item Icon.
     */
    public Drawable icon;
    /**
     * Browser menu item text.
     */
    public String title;
    /**
     * Whether the item is added.
     */
    public boolean added;

    public BrowserMenuWrapper(int id, Drawable icon, String title, boolean added) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.added = added;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only the added flag has a setter, and id is final, so an entry keeps its identity while its
     * state changes.
     */
    public void setAdded(boolean added) {
        this.added = added;
    }

    @Override
    public String toString() {
        return "BrowserMenuWrapper{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", isAdded=" + added +
                '}';
    }
}
