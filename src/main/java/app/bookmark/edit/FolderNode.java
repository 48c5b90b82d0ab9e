package app.bookmark.edit;

import app.bookmark3.BookmarkFolder;

/**
 * One folder of the folder tree FolderTree builds: the folder, its depth under the root (root 0)
 * and whether it is the folder currently chosen.
 */
public class FolderNode {
    public final BookmarkFolder folder;
    public final int level;
    public final boolean selected;

    public FolderNode(BookmarkFolder folder, int level, boolean selected) {
        this.folder = folder;
        this.level = level;
        this.selected = selected;
    }

    public BookmarkFolder getFolder() {
        return folder;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }
}
