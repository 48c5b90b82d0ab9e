/*
 * Converts bookmarks between three forms: a folder and item tree, a flat list whose folders are
 * slash-separated paths, and bookmark HTML. toBookmarkEntries flattens the tree into path strings,
 * escaping '/' inside titles as "\/"; buildTree rebuilds folders from those paths and unescapes
 * them. importBookmarks and exportBookmarks move a tree in and out of HTML through
 * AndroidBookmarkHtml. remapFolderIds lets such a tree reuse the ids of folders that already exist
 * under a target folder. Every method is static and keeps no state between calls.
 */
package app.util;

import android.text.format.DateUtils;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmarks2.BookmarkHtml;
import app.bookmarks2.ItemRecord;
import unnamed.Pair2;
import app.model.HistoryItem;

import com.valmeno.wormhole.AndroidBookmarkHtml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BookmarkHtmlConverter {

    /**
     * Returns an empty list for a null or entirely empty tree. Items come out sorted by folder id,
     * ignoring case, then by order.
     */
    public static List<HistoryItem> toBookmarkEntries(Pair2<List<BookmarkFolder>, List<BookmarkItem>> tree) {
        if (tree == null || (tree.first.isEmpty() && tree.second.isEmpty())) {
            return Collections.emptyList();
        }

        List<HistoryItem> result = new ArrayList<>();
        Map<String, String> parents = new HashMap<>();
        List<BookmarkFolder> folders = new ArrayList<>(tree.first);
        List<BookmarkItem> items = new ArrayList<>(tree.second);

        Collections.sort(items, (l, r) -> {
            int value = l.getFolderId().compareToIgnoreCase(r.getFolderId());
            if (value == 0) {
                return Integer.compare(l.getOrder(), r.getOrder());
            } else {
                return value;
            }
        });

        List<BookmarkFolder> parentFolders = new ArrayList<>();
        parentFolders.add(BookmarkFolder.empty());

        // parentFolders grows while it is walked. Each folder's children are inserted right after
        // it, so the walk runs depth first from the root and a parent's path always exists before
        // its children's. Scanning from the end while inserting at i + 1 keeps siblings in their
        // original order. Removing each placed folder stops it being placed twice. For "A" at the
        // root holding "B/C", the paths are "A" and "A/B\/C".
        for (int i = 0; i < parentFolders.size(); i++) {
            var folder = parentFolders.get(i);
            // append child folders after current node
            var parentPath = parents.get(folder.getId());
            var basePath = (parentPath == null ? "" : parentPath + "/");

            for (int j = folders.size() - 1; j >= 0; j--) {
                var f = folders.get(j);
                if (folder.getId().equals(f.getParentFolderId())) {
                    parentFolders.add(i + 1, f);
                    parents.put(f.getId(), basePath + f.getTitle().replace("/", "\\/"));
                    folders.remove(j);
                }
            }
        }

        for (var item : items) {
            HistoryItem entry = new HistoryItem();
            entry.setTitle(item.getTitle());
            entry.setUrl(item.getUrl());
            entry.setOrder(item.getOrder());
            // The root and any folder never linked to it have no entry in parents, so items in
            // them get a null folder.
            entry.setFolder(parents.get(item.getFolderId()));
            entry.setCreatedAt(item.getCreatedAt());
            entry.setUpdatedAt(item.getUpdatedAt());
            result.add(entry);
        }
        return result;
    }

    /**
     * Returns empty lists for null or empty input. Items failing isInvalidUrl are dropped, each
     * bookmark gets a fresh random id, and each distinct path creates its folders once, with ""
     * standing for the root.
     */
    public static Pair2<List<BookmarkFolder>, List<BookmarkItem>> buildTree(List<HistoryItem> items) {
        if (items == null || items.isEmpty()) {
            return Pair2.of(Collections.emptyList(), Collections.emptyList());
        }

        List<BookmarkFolder> folders = new ArrayList<>();
        List<BookmarkItem> bookmarks = new ArrayList<>();

        Map<String, String> createdPaths = new HashMap<>();
        createdPaths.put("", "");

        // Times are in seconds. Starting items.size() seconds back and pre-incrementing gives each
        // missing creation time a distinct, increasing value no later than now: with 3 items at
        // 1000, the first missing one gets 998.
        long timestamp = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS - items.size();
        int order = 0;
        for (var item : items) {
            if (isInvalidUrl(item.getUrl())) {
                continue;
            }

            var bookmark = new BookmarkItem();
            bookmark.setId(UUID.randomUUID().toString());
            bookmark.setTitle(item.getTitle());
            bookmark.setUrl(item.getUrl());
            bookmark.setOrder(item.getOrder());
            bookmark.setCreatedAt(item.getCreatedAt() == 0 ? ++timestamp : item.getCreatedAt());
            bookmark.setUpdatedAt(item.getUpdatedAt() == 0 ? bookmark.getCreatedAt() : item.getUpdatedAt());

            String parent = item.getFolder() == null ? "" : item.getFolder();
            String parentFolderId = createdPaths.get(parent);
            if (parentFolderId == null) {
                String lastFolder = item.getFolder();
                int pos = 0;
                // Walks the path one segment at a time, and a '/' preceded by a backslash stays
                // part of a title. For "A/B\/C", the first key is "A", created under the root id
                // "". The next slash is escaped, so the second key is the whole path, created
                // under A's id with the title "B/C".
                for (; pos < lastFolder.length(); ) {
                    int index = lastFolder.indexOf('/', pos);
                    while (index > 0 && lastFolder.charAt(index - 1) == '\\') {
                        index = lastFolder.indexOf('/', index + 1);
                    }
                    if (index == -1) {
                        index = lastFolder.length();
                    }

                    String key = lastFolder.substring(0, index);
                    if (createdPaths.containsKey(key)) {
                        // avoid repeat create folder
                        pos = index + 1;
                        continue;
                    }

                    // Drops the separator before pos to get the parent's key; for the first
                    // segment this is "", which resolves through the seeded entry.
                    String parentPath = lastFolder.substring(0, Math.max(0, pos - 1));
                    String title = lastFolder.substring(pos, index).replace("\\/", "/");

                    String folderId = createdPaths.get(parentPath);
                    if (folderId == null) {
                        folderId = BookmarkFolder.empty().getId();
                    }

                    var folder = BookmarkFolder.create(UUID.randomUUID().toString(), title, folderId);
                    // order counts across every folder created in this call, not per parent.
                    folder.setOrder(++order);
                    createdPaths.put(key, folder.getId());

                    folders.add(folder);
                    pos = index + 1;
                }
                parentFolderId = createdPaths.get(lastFolder);
            }

            // Still null when the full path never became a key, as with "A/", whose loop ends
            // after creating "A"; such bookmarks land under "".
            if (parentFolderId == null) {
                parentFolderId = "";
            }
            bookmark.setFolderId(parentFolderId);

            bookmarks.add(bookmark);
        }
        return Pair2.of(folders, bookmarks);
    }

    public static boolean isInvalidUrl(String url) {
        return !BookmarkHtml.INSTANCE.isValidLength(url);
    }

    /**
     * Gives folders of the new tree the ids of existing folders that have the same title under the same parent,
     * updating the folder ids of bookmarks and child folders accordingly.
     */
    public static void remapFolderIds(Pair2<List<BookmarkFolder>, List<BookmarkItem>> newTree,
                                      List<BookmarkFolder> existingFolders,
                                      BookmarkFolder parentFolder) {
        // Existing children of parentFolder keyed by title; when two share a title, the later one
        // in existingFolders wins.
        Map<String, String> childFolderNames = new HashMap<>();
        for (BookmarkFolder ef : existingFolders) {
            if (parentFolder.getId().equals(ef.getParentFolderId()) && ef.getTitle() != null) {
                childFolderNames.put(ef.getTitle(), ef.getId());
            }
        }

        if (childFolderNames.isEmpty()) {
            return;
        }

        Map<String, String> remapping = new HashMap<>();
        for (BookmarkFolder nf : newTree.first) {
            if (parentFolder.getId().equals(nf.getParentFolderId()) && nf.getTitle() != null) {
                String matchId = childFolderNames.get(nf.getTitle());
                if (matchId != null) {
                    remapping.put(nf.getId(), matchId);
                }
            }
        }

        if (remapping.isEmpty()) {
            return;
        }

        // Only bookmarks directly inside a folder matched at this level change here; deeper ones
        // change in the recursive calls.
        for (BookmarkItem item : newTree.second) {
            String newId = remapping.get(item.getFolderId());
            if (newId != null) {
                item.setFolderId(newId);
            }
        }

        List<BookmarkFolder> matchedFolders = new ArrayList<>();
        // A folder is updated and recursed into when it matched itself or its parent just matched.
        // A matched folder now carries the existing id, so the recursive call compares that
        // existing folder's children with the new folders now under it. A folder that only changed
        // parent keeps its fresh id, finds no existing children and returns early.
        for (BookmarkFolder nf : newTree.first) {
            String newId = remapping.get(nf.getId());
            String newParentId = remapping.get(nf.getParentFolderId());
            if (newId != null || newParentId != null) {
                if (newId != null) nf.setId(newId);
                if (newParentId != null) nf.setParentFolderId(newParentId);
                matchedFolders.add(nf);
            }
        }

        // recursive match child folders
        if (!matchedFolders.isEmpty()) {
            for (BookmarkFolder matched : matchedFolders) {
                remapFolderIds(newTree, existingFolders, matched);
            }
        }
    }

    /**
     * Returns empty lists for a null stream. Parsed entries with a null summary become folders and
     * the rest become bookmarks, kept in parse order.
     */
    public static Pair2<List<BookmarkFolder>, List<BookmarkItem>> importBookmarks(InputStream input) throws IOException {
        if (input == null) {
            return Pair2.of(Collections.emptyList(), Collections.emptyList());
        }

        List<BookmarkFolder> folders = new ArrayList<>();
        List<BookmarkItem> bookmarks = new ArrayList<>();

        var items = AndroidBookmarkHtml.INSTANCE.parse(input);
        for (var item : items) {
            if (item.getSummary() == null) {
                folders.add(new BookmarkFolder(
                        item.getIdentifier(), item.getTitle(), item.getParent(),
                        item.getLevel(), item.getCreatedAt(), item.getUpdatedAt()
                ));
            } else {
                bookmarks.add(new BookmarkItem(
                        item.getIdentifier(), item.getSummary(), item.getTitle(), item.getParent(),
                        item.getLevel(), item.getCreatedAt(), item.getUpdatedAt()
                ));
            }
        }

        return Pair2.of(folders, bookmarks);
    }

    /**
     * Returns -1 without writing when either argument is null, otherwise whatever
     * AndroidBookmarkHtml.write returns. Folders are written before bookmarks, null titles become
     * "" and folders carry a null url.
     */
    public static int exportBookmarks(OutputStream writer, Pair2<List<BookmarkFolder>, List<BookmarkItem>> tree) {
        if (writer == null || tree == null) {
            return -1;
        }

        List<ItemRecord> items = new ArrayList<>(tree.first.size() + tree.second.size());
        for (BookmarkFolder folder : tree.first) {
            items.add(new ItemRecord(
                    folder.getId(), folder.getParentFolderId(),
                    folder.getTitle() == null ? "" : folder.getTitle(),
                    null, folder.getOrder(),
                    folder.getCreatedAt(), folder.getUpdatedAt()
            ));
        }

        for (BookmarkItem item : tree.second) {
            items.add(new ItemRecord(
                    item.getId(), item.getFolderId(), item.getTitle() == null ? "" : item.getTitle(),
                    item.getUrl(), item.getOrder(),
                    item.getCreatedAt(), item.getUpdatedAt()
            ));
        }
        return AndroidBookmarkHtml.INSTANCE.write(writer, items);
    }
}
