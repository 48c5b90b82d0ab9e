package settings;

import java.util.HashSet;
import java.util.Set;

/**
 * What each site's page dialogs (alerts, and separately confirms) may do in this run: the first
 * shows plainly (0), later ones offer the block checkbox (1), and a ticked box blocks the rest (2).
 */
public final class DialogSettings {
    private final Set<String> shown = new HashSet<>();
    private final Set<String> blocked = new HashSet<>();

    public static DialogSettings create() {
        return new DialogSettings();
    }

    public synchronized int decide(String domain, boolean confirm) {
        String key = key(domain, confirm);
        if (blocked.contains(key))
            return 2;
        return shown.contains(key) ? 1 : 0;
    }

    public synchronized void record(String domain, boolean confirm, boolean block) {
        String key = key(domain, confirm);
        shown.add(key);
        if (block)
            blocked.add(key);
    }

    private static String key(String domain, boolean confirm) {
        return (confirm ? "confirm:" : "alert:") + domain;
    }
}
