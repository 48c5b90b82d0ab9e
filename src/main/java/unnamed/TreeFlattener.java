/*
 * Flattens bookmark folders into a list of wrappers with depth levels, with the root always first
 * at level 0. The sort order comes from the settings sort mode. The input list is sorted and
 * emptied of every folder placed, so the caller's list changes.
 */
package unnamed;

import app.di.AppAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TreeFlattener {
    public static List<BookmarkFolderWrapper> flattenTree(List<BookmarkEditEvent> folders, String openedId) {
        List<BookmarkFolderWrapper> list = new ArrayList<>();
        list.add(new BookmarkFolderWrapper(BookmarkEditEvent.getRoot(), 0, BookmarkEditEvent.isCurrent(openedId)));
        if (folders == null || folders.isEmpty())
            return list;

        Collections.sort(folders, (a, b) -> {
            int sortType = AppAccessor.getSettings().getBookmarkSortMode();
            if (sortType == 1) {
                // Mode 1 sorts by sort value, highest first; mode 2 sorts by title ignoring case
                // when both titles are present; anything else sorts by sort value, lowest first.
                return Integer.compare(b.getSortValue(), a.getSortValue());
            }
            if (sortType == 2 && a.getTitle() != null && b.getTitle() != null) {
                return StringComparator.compareIgnoreCase(a.getTitle(), b.getTitle());
            }
            return Integer.compare(a.getSortValue(), b.getSortValue());
        });
        // Children are inserted right after their parent, giving a depth-first order.
        for (int i = 0; i < list.size(); ++i) {
            BookmarkFolderWrapper parent = list.get(i);
            // Scanning from the end while inserting each child at i + 1 leaves the children in
            // sorted order; removing matched folders keeps them from being placed twice. Folders
            // whose parent is never placed are left out.
            for (int i2 = folders.size() - 1; i2 >= 0; --i2) {
                BookmarkEditEvent folder = folders.get(i2);
                if (parent.getFolder().getId().equals(folder.getParentId())) {
                    list.add(i + 1, new BookmarkFolderWrapper(folder,
                            parent.getLevel() + 1,
                            folder.getId().equals(openedId)));
                    folders.remove(i2);
                }
            }
        }
        return list;
    }
}
