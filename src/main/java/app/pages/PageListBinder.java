/*
 * Assigns the given DownloadViewModel to the fragment's public repository field.
 */
package app.pages;

public abstract class PageListBinder {
    public static void setRepository(PageListFragment page, DownloadViewModel repository) {
        page.repository = repository;
    }
}
