package unnamed;

import android.content.Intent;

import app.list.ListItem;

/**
 * Settings row: an id that tells the click handlers which action it is, a title, an optional
 * value shown under it (title2), an optional icon with its skin name (a string resource, as
 * SkinDrawables.getDrawable takes them), and a disabled flag.
 * FaviconAdapter and TextItemDelegate bind it; DiffCallback matches rows by id.
 */
public class ActionItem3 extends ListItem {
    public int icon;
    public int iconName;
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

    public ActionItem3(int id, int icon, int iconName, String title) {
        super(id, title);
        this.icon = icon;
        this.iconName = iconName;
    }

    public int getActionId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconTint() {
        return iconName;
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
