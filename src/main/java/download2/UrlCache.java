package download2;

import java.util.HashMap;

/**
 * Task id to URL, for URLs the store does not keep (data: and blob:), while the queue holds the
 * task.
 */
public class UrlCache {
    private final HashMap<Long, String> urls = new HashMap<>();

    public void put(long id, String url) {
        urls.put(id, url);
    }

    public String get(long id) {
        return urls.get(id);
    }

    public void remove(long id) {
        urls.remove(id);
    }
}
