package unnamed;

import android.content.Intent;

import app.list.ListItem;

/**
 * Settings row: an id that tells the click handlers which action it is, a title, an optional
 * value shown under it (title2), an optional icon with its second resource, and a disabled flag.
 * FaviconAdapter and TextItemDelegate bind it; DiffCallback matches rows by id.
 */
public class ActionItem3 extends ListItem {
    public int icon;
    public int iconTint;
    public Intent intent;

    public ActionItem3(int id, String title) {
        super(id, title);
    }

    public ActionItem3(int id, String title, String value) {
        super(id, title, value);
    }

    public ActionItem3(int id, String title, String value, boolean disabled) {
        super(id, title, value);
        this.disabled = disabled;
    }

    public ActionItem3(int id, int icon, String title) {
        this(id, icon, 0, title);
    }

    public ActionItem3(int id, int icon, int iconTint, String title) {
        super(id, title);
        this.icon = icon;
        this.iconTint = iconTint;
    }

    public int getActionId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconTint() {
        return iconTint;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getSubtitle() {
        return title2;
    }

    public String getValue() {
        return title2;
    }

    public void setValue(String value) {
        title2 = value;
    }
}
