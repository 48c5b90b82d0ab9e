/*
 * Holds a link's title, url and summary in mutable public fields, and hands itself to a listener
 * through accept.
 */
package unnamed;

public class LinkItem extends Node {

    public String summary;
    public String title;
    public String url;

    public LinkItem(String title, String url, String summary) {
        this.title = title;
        this.url = url;
        this.summary = summary;
    }

    @Override
    public void accept(EventListener eventListener) {
        // Double dispatch: the listener receives this node through its onEventC overload.
        eventListener.onEventC(this);
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSummary() {
        return this.summary;
    }
}
