/*
 * Orders bookmark rows for a list: immutable entries first, then folders before items, then, in
 * sort mode 2, by title ignoring case, and finally by rank, creation timestamp and id. Sort mode 1
 * negates only the rank, timestamp and id tiers, so the immutable and folder grouping never
 * reverses.
 */
package app.bookmark2;

import app.util.CaseInsensitiveComparator;

import java.util.Comparator;

public class BookmarkComparator implements Comparator {

    public int   sortMode;

    public BookmarkComparator(int mode) {
        sortMode = mode;
    }

    public static BookmarkComparator forSortMode(int sortMode) {
        return new BookmarkComparator(sortMode);
    }

    public int compareBookmarks(BookmarkData bookmark1, BookmarkData bookmark2)
    {
        int i;
        // Immutable entries come first, then folders
        if (bookmark1.isImmutable() != bookmark2.isImmutable()) {
            if (bookmark1.isImmutable()) {
                return -1;
            } else {
                return 1;
            }
        }

        if (bookmark1.hasFolder() != bookmark2.hasFolder()) {
            if (bookmark1.hasFolder()) {
                return -1;
            } else {
                return 1;
            }
        }

        if (sortMode == 2) {
            i = CaseInsensitiveComparator.compareIgnoreCase(bookmark1.getTitle(), bookmark2.getTitle());
            if (i != 0) {
                return i;
            }
        }

        // For example, in mode 1 ranks 2 and 5 compare to -1, which is negated to 1, so the rank-5
        // entry sorts first.
        i = Integer.compare(bookmark1.getRank(), bookmark2.getRank());
        if (i == 0) {
            i = Long.compare(bookmark1.getTimestamp(), bookmark2.getTimestamp());
        }
        if (i == 0) {
            String id1 = bookmark1.getId();
            String id2 = bookmark2.getId();
            // A null id sorts before any non-null id, and two null ids tie.
            if (id1 != null) {
                if (id2 != null) {
                    i = id1.compareTo(id2);
                } else {
                    i = 1;
                }
            } else {
                if (id2 != null) {
                    i = -1;
                } else {
                    i = 0;
                }
            }
        }

        // Sort mode 1 reverses the order
        if (sortMode == 1)
            return -i;
        else
            return i;
    }

    public int getSortMode() {
        return sortMode;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        // Any element that is not a BookmarkData makes the cast throw a ClassCastException.
        return compareBookmarks((BookmarkData) obj, (BookmarkData) obj1);
    }

    /**
     * Returns true only when the mode actually changed.
     */
    public boolean updateSortMode(int mode) {
        if (sortMode == mode) {
            return false;
        } else {
            sortMode = mode;
            return true;
        }
    }
}
