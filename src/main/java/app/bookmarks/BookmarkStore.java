/*
 * Declares the read side of bookmark storage: one call returns every stored bookmark as a list.
 */
package app.bookmarks;

import java.util.List;

public interface BookmarkStore {
    List getBookmarks();
}
