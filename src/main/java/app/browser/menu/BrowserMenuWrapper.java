/*
 * Holds one menu entry's id, icon, title and added flag. Only id is final; added has a setter, and
 * icon and title are public fields.
 */
package app.browser.menu;

import android.graphics.drawable.Drawable;

public class BrowserMenuWrapper {
    public boolean added;
    public Drawable icon;
    public final int id;
    public String title;

    public BrowserMenuWrapper(int id, Drawable icon, String title, boolean added) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.added = added;
    }

    public int getId() {
        return this.id;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    @Override
    public String toString() {
        // Prints id, title and the added flag.
        return "BrowserMenuWrapper{id=" + this.id + ", title='" + this.title + "', isAdded=" + this.added + '}';
    }
}
