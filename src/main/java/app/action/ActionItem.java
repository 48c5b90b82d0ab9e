package app.action;

/**
 * An entry of the text selection menu. Type 0 adds the entry after copy, type 1 hides the built-in
 * entry with the same title, type 2 runs this entry in place of the built-in one with that title.
 */
public class ActionItem {
    public final int id;
    public final String title;
    public final int type;

    public ActionItem(int id, String title) {
        this(id, title, 0);
    }

    public ActionItem(int id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
