/*
 * Single-method interface for anything that can supply a BookmarkList.
 */
package unnamed;

public interface ResultSource {
    BookmarkList getList();
}
