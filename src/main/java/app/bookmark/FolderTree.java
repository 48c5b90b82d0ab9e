/*
 * Tracks which folders in a flat, depth-tagged folder list are collapsed and produces the rows the
 * folder picker shows. The methods assume each folder's descendants directly follow it with
 * greater depth. updateItems supplies the list; toggleFolder and expandAncestors change
 * collapsedIds, and buildVisibleList reads it to skip hidden rows.
 */
package app.bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.bookmark3.BookmarkFolder;

import app.bookmark.edit.FolderNode;

public final class FolderTree {
    /**
     * Folder id to folder, used to test membership and to walk parent links.
     */
    public final Map itemsById;
    public List items;
    public final Set collapsedIds;

    public FolderTree() {
        super();
        this.items = Collections.emptyList();
        this.itemsById = new HashMap();
        this.collapsedIds = new HashSet();
    }

    public List buildVisibleList(String currentFolderId) {
        List result = new ArrayList();
        // Depth of the last collapsed row, or -1 when nothing is hidden. Example: A(0) collapsed,
        // B(1), C(2), D(0) gives rows A and D.
        int hiddenDepth = -1;

        for(FolderNode item : (List<FolderNode>) this.items) {
            BookmarkFolder folder = item.getFolder();
            // Skip the descendants of a collapsed folder
            if(hiddenDepth >= 0 && item.getDepth() > hiddenDepth) {
                continue;
            }
            boolean collapsed = this.collapsedIds.contains(folder.getId());
            result.add(new SearchItem(folder, item.getDepth(), folder.getId().equals(currentFolderId), !collapsed));
            if(collapsed) {
                hiddenDepth = item.getDepth();
            }
            else {
                hiddenDepth = -1;
            }
        }

        return result;
    }

    public void expandAncestors(String folderId) {
        BookmarkFolder folder = (BookmarkFolder)this.itemsById.get(folderId);
        Set visited = new HashSet();
        while(folder != null) {
            // Stops at an empty id or at an id already seen, so a parent cycle cannot loop
            // forever; only the ancestors are expanded, not the folder itself.
            if(BookmarkFolder.isEmptyId(folder.getId()) || !visited.add(folder.getId())) {
                return;
            }
            this.collapsedIds.remove(folder.getParentFolderId());
            folder = (BookmarkFolder)this.itemsById.get(folder.getParentFolderId());
        }
    }

    public boolean toggleFolder(String folderId) {
        if(!this.itemsById.containsKey(folderId)) {
            return false;
        }
        // Expanding opens only this folder; its descendants keep the collapsed state they got when
        // it was collapsed.
        if(this.collapsedIds.remove(folderId)) {
            return true;
        }
        int collapseLevel = -1;
        for(FolderNode item : (List<FolderNode>) this.items) {
            if(collapseLevel < 0) {
                if(folderId.equals(item.getFolder().getId())) {
                    collapseLevel = item.getDepth();
                    this.collapsedIds.add(folderId);
                }
                continue;
            }
            // The first later row at the same or a lower depth ends the subtree.
            if(item.getDepth() <= collapseLevel) {
                break;
            }
            this.collapsedIds.add(item.getFolder().getId());
        }

        return true;
    }

    public void updateItems(List items) {
        this.items = new ArrayList(items);
        for(int i = 0; i < items.size(); ++i) {
            FolderNode item = (FolderNode) items.get(i);
            String id = item.getFolder().getId();
            // With [A(0), B(1)], A has a deeper next item and B does not.
            boolean hasDeeperChild = i + 1 < items.size() && ((FolderNode) items.get(i + 1)).getDepth() > item.getDepth();
            // Runs before itemsById is cleared, so only ids new to this update count: new leaf
            // folders start collapsed and known folders keep their state.
            if(!this.itemsById.containsKey(id) && !hasDeeperChild) {
                this.collapsedIds.add(id);
            }
        }

        this.itemsById.clear();

        for(Object entry : items) {
            BookmarkFolder folder = ((FolderNode)entry).getFolder();
            this.itemsById.put(folder.getId(), folder);
        }

        // Drops collapsed ids whose folders are no longer in the list.
        this.collapsedIds.retainAll(this.itemsById.keySet());
    }

    public static List wrapItems(List items, String currentFolderId) {
        List result = new ArrayList();

        for(Object entry : items) {
            BookmarkFolder folder = (BookmarkFolder)entry;
            // Search rows are flat: depth 0 and marked as not expanded.
            result.add(new SearchItem(folder, 0, folder.getId().equals(currentFolderId), false));
        }

        return result;
    }
}
