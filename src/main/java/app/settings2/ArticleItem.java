package app.settings2;

import app.util.ObjectUtils;

/**
 * The page a popup is about (ActionListFragment's first row, ArticleDelegate binds it): its URL,
 * its title, and whether an https URL shows its scheme highlighted.
 */
public class ArticleItem {
    public final String url;
    public final String title;
    public final boolean highlighted;

    public ArticleItem(String url, String title, boolean highlighted) {
        this.url = url;
        this.title = title;
        this.highlighted = highlighted;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ArticleItem)) {
            return false;
        }
        ArticleItem item = (ArticleItem) other;
        return highlighted == item.highlighted && ObjectUtils.equalsSafe(url, item.url) && ObjectUtils.equalsSafe(title, item.title);
    }

    @Override
    public int hashCode() {
        return (url == null ? 0 : url.hashCode()) * 31 + (title == null ? 0 : title.hashCode());
    }
}
