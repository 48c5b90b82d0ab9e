/*
 * A concrete CheckableItem that CheckItemAdapter binds; it adds only an exact-class equality
 * check.
 */
package app.list;

public class CheckItem extends CheckableItem {

    public CheckItem(int id, String title, boolean isChecked) {
        super(id, title, isChecked);
    }

    public CheckItem(int id, String title, String description, boolean isChecked) {
        super(id, title, description, isChecked);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // hashCode stays the inherited one, which agrees with this equals because nothing is
        // compared beyond CheckableItem's fields.
        return super.equals(o);
    }
}
