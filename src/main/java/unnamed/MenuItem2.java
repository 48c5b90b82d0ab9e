package unnamed;

import android.graphics.drawable.Drawable;

public class MenuItem2 {

    public static final MenuItem2 DEFAULT = new MenuItem2(22, null, null, false);

    public final int id;
    public String label;
    public Drawable icon;
    public String title;
    public boolean enabled;

    public static MenuItem2 getDefault() {
        return DEFAULT;
    }

    /**
     * Create a menu item.
     * @param id The item's id.
     * @param icon The drawable to use for the icon.
     * @param title The title to use.
     */
    public MenuItem2(int id, Drawable icon, String title) {
        this(id, icon, title, true);
    }

    /**
     * Create a menu item.
     * @param id The item's id.
     * @param icon The drawable to use for the icon.
     * @param title The title to use.
     * @param enabled The state for if the item is enabled or not.
     */
    public MenuItem2(int id, Drawable icon, String title, boolean enabled) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.enabled = enabled;
    }

    /**
     * @param label The alternative name used instead of the title.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return The item's id.
     */
    public int getId() {
        return id;
    }

    /**
     * @param icon The icon to use for this item.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * @param title The title to assign this item.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param enabled The enabled state to assign this item.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return The icon to use for this item.
     */
    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * @return If the item is enabled or not.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * @return The title to use for this item.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return The label's text to use for this item.
     */
    public String getLabel() {
        return label == null ? title : label;
    }

}
