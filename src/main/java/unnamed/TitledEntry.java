/*
 * Immutable title, subtitle and timestamp. The constructor throws NullPointerException for a null
 * title or subtitle, so the getters never return null.
 */
package unnamed;

import java.util.Objects;

public final class TitledEntry {

    public final String title;
    public final String subtitle;
    public final long timestamp;

    public TitledEntry(String title, String subtitle, long timestamp) {
        this.title = Objects.requireNonNull(title);
        this.subtitle = Objects.requireNonNull(subtitle);
        this.timestamp = timestamp;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getTitle() {
        return title;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
