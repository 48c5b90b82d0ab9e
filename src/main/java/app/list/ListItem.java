/*
 * Holds one list row's data: the id, the title given to Item, a summary in title2, and checked and
 * disabled flags, which ListItemAdapter reads and changes through the accessors here. Every
 * constructor ends in the four-argument one, so a new item is always enabled, unchecked unless
 * told otherwise, and without a summary unless one is given.
 */
package app.list;

/**
 * 列表项数据
 */
public class ListItem extends Item {

    /**
     * Serves both as getId, the row id the adapter reports, and as getType.
     */
    public int id;
    public String title2;
    public boolean checked;
    public boolean disabled;

    public ListItem(int id, String title) {
        this(id, title, null);
    }

    public ListItem(int id, String title, String title2) {
        this(id, title, title2, false);
    }

    public ListItem(int id, String title, String title2, boolean checked) {
        super(title);
        this.id = id;
        this.title2 = title2;
        this.checked = checked;
        disabled = false;
    }

    public int getId() {
        return id;
    }

    public String getSummary() {
        return title2;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getType() {
        return id;
    }

    public void setEnabled(boolean enabled) {
        disabled = !enabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSummary(String summary) {
        this.title2 = summary;
    }

    /**
     * Equal only for the same class when Item equality holds and the id, both flags and the
     * summary match; two null summaries count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && getClass() == obj.getClass()) {
            if (!super.equals(obj)) return false;

            ListItem listItem = (ListItem) obj;
            if (id != listItem.id) {
                return false;
            } else if (checked != listItem.checked) {
                return false;
            } else if (disabled != listItem.disabled) {
                return false;
            } else {
                return title2 != null ? title2.equals(listItem.title2) : listItem.title2 == null;
            }

        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes exactly the fields equals compares, so equal items hash alike; the hash changes
        // whenever one of these mutable fields does.
        int result = super.hashCode();
        result = 31 * result + id;
        result = 31 * result + (title2 != null ? title2.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + (disabled ? 1 : 0);
        return result;
    }
}
