package skins;

/**
 * One skin of the skins folder: its folder name, the title shown for it and when it was added.
 */
public class SkinItem {
    public final String name;
    public final String title;
    public final long lastModified;

    public SkinItem(String name, String title, long lastModified) {
        this.name = name;
        this.title = title;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
