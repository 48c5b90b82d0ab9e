package reader;

import java.util.HashMap;
import java.util.Map;

/**
 * The background colour of each page shown in reader mode (by URL), for the bars while the page
 * is on screen; leaving the reader drops it.
 */
public final class ReaderColorStore {
    public static final ReaderColorStore INSTANCE = new ReaderColorStore();
    public final Map<String, Integer> colors = new HashMap<>();

    public static ReaderColorStore getInstance() {
        return INSTANCE;
    }

    public synchronized void putColor(String url, int color) {
        if (url != null) {
            colors.put(url, color);
        }
    }

    public synchronized void removeColor(String url) {
        colors.remove(url);
    }
}
