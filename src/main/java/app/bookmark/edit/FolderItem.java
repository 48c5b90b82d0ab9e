package app.bookmark.edit;

import android.graphics.drawable.Drawable;

/**
 * The row after the folder nodes of a folder list (more folders, or a new folder): an icon and a
 * title.
 */
public class FolderItem {
    public final Drawable icon;
    public final String title;

    public FolderItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
