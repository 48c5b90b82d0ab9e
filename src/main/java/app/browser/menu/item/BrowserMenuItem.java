package app.browser.menu.item;

import android.graphics.drawable.Drawable;

/**
 * One cell of the browser menu: its id, icon and title, a description for accessibility, and
 * whether it can be used and is on. Id 22 is the blank cell (MenuItemFactory's unknown id, which
 * the menu adapters leave empty).
 */
public class BrowserMenuItem {
    public static final int EMPTY_ID = 22;

    public final int id;
    public Drawable icon;
    public String title;
    public String description;
    public boolean enabled;
    public boolean checked;

    public BrowserMenuItem(int id, Drawable icon, String title, boolean enabled, boolean checked) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.enabled = enabled;
        this.checked = checked;
    }

    public static BrowserMenuItem empty() {
        return new BrowserMenuItem(EMPTY_ID, null, null, true, false);
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
