/*
 * Wraps either a bookmark folder or a bookmark item for display, together with a mutable position
 * and an immutable flag. Each getter forwards to whichever object is set, checking the folder
 * first, and returns null or 0 when neither is set. Equality and hashing look only at the wrapped
 * folder and item, so two wrappers that differ only in position or flag are equal.
 */
package app.bookmark2;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.util.ObjectUtils;

public class BookmarkData {

    /**
     * Each constructor sets one of these two fields and leaves the other null.
     */
    public final BookmarkFolder bookmarkFolder;

    public final BookmarkItem bookmarkItem;

    /**
     * A plain number set by callers; the adapter shows it as a folder's item count, and the diff
     * callback compares it.
     */
    public int position;

    /**
     * Immutable rows sort first and hide their options, checkbox and subtitle in the adapter.
     */
    public boolean immutable;

    public BookmarkData(BookmarkFolder bookmarkfolder) {
        bookmarkFolder = bookmarkfolder;
        bookmarkItem = null;
    }

    public BookmarkData(BookmarkItem bookmarkItem) {
        bookmarkFolder = null;
        this.bookmarkItem = bookmarkItem;
    }

    public BookmarkFolder getBookmarkFolder() {
        return bookmarkFolder;
    }

    public BookmarkItem getBookmarkItem() {
        return bookmarkItem;
    }

    public int getPosition() {
        return position;
    }

    public long getTimestamp() {
        // Chooses by hasFolder, so it reads the item whenever no folder is set.
        return hasFolder() ? bookmarkFolder.getCreatedAt() : bookmarkItem.getCreatedAt();
    }

    /**
     * Returns the wrapped object's id, or null when neither is set.
     */
    public String getId() {
        if (bookmarkFolder != null) {
            return bookmarkFolder.getId();
        }
        if (bookmarkItem != null) {
            return bookmarkItem.getId();
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BookmarkData bookmarkData = (BookmarkData) obj;
        // Position and the immutable flag are left out of this comparison.
        if (ObjectUtils.equalsSafe(bookmarkItem, bookmarkData.bookmarkItem) && ObjectUtils.equalsSafe(bookmarkFolder, bookmarkData.bookmarkFolder)) {
            return true;
        }
        return false;
    }

    public int getRank() {
        if (bookmarkFolder != null) {
            return bookmarkFolder.getOrder();
        }
        if (bookmarkItem != null) {
            return bookmarkItem.getOrder();
        }
        return 0;
    }

    public String getTitle() {
        if (bookmarkFolder != null) {
            return bookmarkFolder.getTitle();
        }
        if (bookmarkItem != null) {
            return bookmarkItem.getTitle();
        }
        return null;
    }

    public boolean hasFolder() {
        return bookmarkFolder != null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent.
        return ObjectUtils.hashAll(bookmarkItem, bookmarkFolder);
    }

    public boolean isImmutable() {
        return immutable;
    }

    public void setPosition(int number) {
        position = number;
    }

    public void setImmutable(boolean flag) {
        immutable = flag;
    }

    @Override
    public String toString() {
        return "BookmarkData{bookmarkItem=" + bookmarkItem + ", bookmarkFolder=" + bookmarkFolder + ", isImmutable=" + immutable + '}';
    }
}
