/*
 * Orders BookmarkData items with immutable items first, then folders before non-folders, then by
 * the key that sortMode selects.
 */
package unnamed;

import java.util.Comparator;

public class ItemComparator implements Comparator {

    public int sortMode;

    public ItemComparator(int mode) {
        sortMode = mode;
    }

    public static ItemComparator ofMode(int mode) {
        return new ItemComparator(mode);
    }

    public int compareItems(BookmarkData a, BookmarkData b) {
        if (a.isImmutable() != b.isImmutable()) {
            return a.isImmutable() ? -1 : 1;
        }

        if (a.isFolder() != b.isFolder()) {
            return a.isFolder() ? -1 : 1;
        }

        // Mode 2 orders by URL ignoring case, and a URL difference returns before the mode 1
        // reversal below.
        if (sortMode == 2) {
            final int i = StringComparator.compareIgnoreCase(a.getUrl(), b.getUrl());
            if (i != 0) {
                return i;
            }
        }

        // Ties fall through to child count, then date added, then title. For example, child counts
        // 3 and 5 give -1, which mode 1 flips to 1.
        int compare = Integer.compare(a.getChildCount(), b.getChildCount());

        if (compare == 0) {
            compare = Long.compare(a.getDateAdded(), b.getDateAdded());
        }

        if (compare == 0) {
            // null titles sort first
            final String titleA = a.getTitle();
            final String titleB = b.getTitle();
            if (titleA == null) {
                compare = (titleB == null) ? 0 : -1;
            } else {
                compare = (titleB == null) ? 1 : titleA.compareTo(titleB);
            }
        }

        return (sortMode == 1) ? -compare : compare;
    }

    public int getSortMode() {
        return sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((BookmarkData)o1, (BookmarkData)o2);
    }

    /**
     * Returns true only when the mode actually changed.
     */
    public boolean setSortMode(int mode) {
        if (sortMode == mode) {
            return false;
        }
        sortMode = mode;
        return true;
    }

}
