/*
 * Base for the list entries here, holding a mutable title that decides equality and the hash.
 */
package app.list;

import java.util.Objects;

public abstract class Item {

    public String title;

    public Item(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // The exact-class test keeps items of different subclasses unequal even when they have the
        // same title.
        if (object == null || getClass() != object.getClass()) return false;
        Item item = (Item) object;
        return Objects.equals(title, item.title);
    }

    @Override
    public int hashCode() {
        // A null title hashes to 0, which matches equals, where two null titles are equal.
        if (title != null) {
            return title.hashCode();
        }
        return 0;
    }

}
