/*
 * Holds one listed file's name, path, size, hidden flag and modified time, which never change,
 * plus a selected flag that starts false and may change later.
 */
package unnamed;

public final class FileEntry {
    public final String name;
    public final String path;
    public final long size;
    public final boolean hidden;
    public final long modified;
    public boolean selected;

    public FileEntry(String name, String path, long size, boolean hidden, long modified) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.selected = false;
        this.hidden = hidden;
        this.modified = modified;
    }

    /**
     * Uses a not-hidden entry with a modified time of 0.
     */
    public FileEntry(String name, String path, long size) {
        this(name, path, size, false, 0L);
    }
}
