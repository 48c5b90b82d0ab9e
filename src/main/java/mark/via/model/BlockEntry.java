package mark.via.model;

/**
 * One entry of the blocked elements list: a title and the URL it stands for.
 */
public class BlockEntry {
    public String title;
    public String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
