package app.bookmark.edit;

import java.util.Objects;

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

    public int getDepth() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Equal when of the same class with an equal folder, level and selection, so a list diff sees
     * a moved or newly selected folder as a change.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FolderNode other = (FolderNode) o;
        return level == other.level && selected == other.selected && Objects.equals(folder, other.folder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(folder, level, selected);
    }
}
