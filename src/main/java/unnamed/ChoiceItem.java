/*
 * Holds one selectable option: an index, label, value and selected and enabled flags. Two items
 * are equal only when all five fields match.
 */
package unnamed;

import java.util.Objects;

public class ChoiceItem {
    public int index;
    public String label;
    public String value;
    public boolean selected;
    public boolean enabled;

    public ChoiceItem(int index, String label, String value, boolean selected, boolean enabled) {
        this.index = index;
        this.label = label;
        this.value = value;
        this.selected = selected;
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && getClass() == obj.getClass()) {
            ChoiceItem other = (ChoiceItem) obj;
            // Labels and values are compared through Objects.equals. Only objects of exactly
            // the same class can match, so a subclass instance never equals a ChoiceItem.
            if (index == other.index && enabled == other.enabled && selected == other.selected && Objects.equals(label, other.label) && Objects.equals(value, other.value)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public int getIndex() {
        return this.index;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares. Because setSelected changes one of
        // them, an item's hash changes when its selection does.
        return Objects.hash(this.index, this.label, this.value, this.enabled, this.selected);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
