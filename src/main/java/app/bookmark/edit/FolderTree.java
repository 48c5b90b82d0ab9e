/*
 * Turns a flat list of bookmark folders into display rows in depth-first order. Each row records
 * its depth and whether it is the chosen parent. A root node comes first. Children follow their
 * parent in the order the sort preference gives.
 */
package app.bookmark.edit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bookmark3.BookmarkFolder;
import app.di.AppAccessor;
import app.util.CaseInsensitiveComparator;

public abstract class FolderTree {

    public static List<FolderNode> buildFolderTree(List<BookmarkFolder> allFolders, String parentFolderId) {
        // The root node always comes first
        List<FolderNode> result = new ArrayList<>();
        // The root row is selected when no parent id is given.
        result.add(new FolderNode(BookmarkFolder.empty(), 0,
                BookmarkFolder.isEmptyId(parentFolderId)));

        if (allFolders == null || allFolders.isEmpty()) {
            return result;
        }

        // Mode 2 sorts by title, with untitled folders after titled ones in ascending order. Any
        // other mode uses ascending order.
        Collections.sort(allFolders, (o1, o2) -> {
            // Read on every comparison, so the current preference applies to the whole sort.
            int sortRule = AppAccessor.getPreferences().getFolderSortMode();
            if (sortRule == 1) { // Last first
                // Mode 1 sorts by order, highest first.
                return Integer.compare(o2.getOrder(), o1.getOrder());
            } else if (sortRule == 2
                    && (o1.getTitle() != null || o2.getTitle() != null)) {
                if (o1.getTitle() == null) {
                    return 1;
                }
                if (o2.getTitle() == null) {
                    return -1;
                }
                return CaseInsensitiveComparator.compareIgnoreCase(o1.getTitle(), o2.getTitle());
            } else {
                return Integer.compare(o1.getOrder(), o2.getOrder());
            }
        });

        // Rows are inserted right after the node being expanded. The scan runs backward, so
        // siblings end up in sorted order. For sorted children A and B of root: B is inserted
        // first, then A before it, giving [root, A, B]. Processing A then puts A's children
        // between A and B.
        int i = 0;
        while (i < result.size()) {
            FolderNode node = result.get(i++);
            for (int j = allFolders.size() - 1; j >= 0; j--) {
                BookmarkFolder folder = allFolders.get(j);
                if (node.getFolder().getId().equals(folder.getParentFolderId())) {
                    result.add(i, new FolderNode(folder, node.getLevel() + 1,
                            folder.getId().equals(parentFolderId)));
                    // Placed folders are removed from the caller's list, so each folder appears
                    // once. Folders whose parent never appears are not added.
                    allFolders.remove(j);
                }
            }
        }

        return result;
    }
}
