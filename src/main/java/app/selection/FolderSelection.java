package app.selection;

import java.util.Objects;

/**
 * A page chosen in the bookmarks, history or page-list screens to be opened as a tab: its URL and
 * how the tab opens (the tab type the screens pass to TabsViewModel.addTab). Two selections are
 * equal when their URLs are, so choosing a page again only changes its type.
 */
public class FolderSelection {
    public final String url;
    public int type;

    public FolderSelection(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(url, ((FolderSelection) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
