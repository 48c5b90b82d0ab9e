package app.bookmark.edit;

import app.bookmark3.BookmarkFolder;
import unnamed.BookmarkFolderWrapper;

/**
 * One folder of the folder tree FolderTree builds: the folder, its depth under the root (root 0)
 * and whether it is the folder currently chosen (unnamed.BookmarkFolderWrapper under the name the
 * tree's callers use; its equality covers the folder, level and selection, so a list diff sees a
 * moved or newly selected folder as a change).
 */
public class FolderNode extends BookmarkFolderWrapper {

    public FolderNode(BookmarkFolder folder, int level, boolean selected) {
        super(folder, level, selected);
    }

    public int getDepth() {
        return level;
    }
}
