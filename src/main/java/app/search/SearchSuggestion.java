/*
 * Holds one search suggestion: flags, a title, an optional URL, a numeric type and an optional
 * override title for display. The static factories fix flags and type for common cases, and
 * getDisplayTitle picks which text a list should show.
 */
package app.search;

public class SearchSuggestion {
    public int flags;
    public String title;
    public String url;
    public int type;
    public String customTitle;

    public SearchSuggestion(int flags, String title, String url, int type) {
        this.flags = flags;
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public static SearchSuggestion createWithUrl(String url, String title, int type) {
        return new SearchSuggestion(0, title, url, type);
    }

    public static SearchSuggestion createTitleOnly(String title) {
        // The URL stays null, so the display text falls back to the title.
        return new SearchSuggestion(0, title, null, 16);
    }

    public static SearchSuggestion createWithFlags(int flags, String url, String title) {
        return new SearchSuggestion(flags, title, url, 4);
    }
    public int getFlags()   { return flags; }


    /**
     * Prefers customTitle, then a non-empty url, else title; e.g. url "" with title "News" shows
     * "News".
     */
    public String getDisplayTitle() {
        String custom = customTitle;
        if (custom != null) return custom;
        return (url == null || url.isEmpty()) ? title : url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    @Override
    public String toString() {
        return "SearchSuggestion{title='" + title + "', url='" + url + "', type=" + type + '}';
    }
}
