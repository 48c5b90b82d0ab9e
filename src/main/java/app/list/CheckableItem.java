/*
 * A ListItem that carries a second checked flag, checked2, plus optional texts for its checked and
 * unchecked states. getSummary prefers title2 and otherwise picks the text that matches checked2.
 * equals and hashCode add checked2 to ListItem's comparison.
 */
package app.list;

public class CheckableItem extends ListItem {
    public boolean checked2;
    public String checkedText;
    public String uncheckedText;

    public CheckableItem(int id, String title, boolean checked) {
        // Passes a null title2, so getSummary falls back to the checked and unchecked texts, both
        // null here.
        this(id, title, null, checked);
    }
    public CheckableItem(int id, String title, String title2, boolean checked) {
        this(id, title, title2, checked, false);
    }


    /**
     * The description becomes ListItem's third argument, the title2 that getSummary returns first.
     */
    public CheckableItem(int id, String title, String description, boolean isChecked, boolean disabled) {
        super(id, title, description, disabled);
        checked2 = isChecked;
    }

    /**
     * Java picks this overload over the description constructor when the fourth argument is a
     * String rather than a boolean.
     */
    public CheckableItem(int id, String title, String checkedText, String uncheckedText,
                         boolean isChecked) {
        this(id, title, checkedText, uncheckedText, isChecked, false);
    }

    public CheckableItem(int id, String title, String checkedText, String uncheckedText,
                         boolean isChecked, boolean disabled) {
        // title2 is null here, so getSummary always shows checkedText or uncheckedText.
        super(id, title, null, disabled);
        this.checked2 = isChecked;
        this.checkedText = checkedText;
        this.uncheckedText = uncheckedText;
    }

    @Override
    public String getSummary() {
        if (title2 != null) {
            return title2;
        }

        // For example, title2 null, checked2 false and uncheckedText "Off" give "Off". A null text
        // yields null, and the adapters then hide the subtitle.
        return checked2 ? checkedText : uncheckedText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CheckableItem that = (CheckableItem) o;
        // checkedText and uncheckedText are not compared, so ItemDiffCallback sees no content
        // change when only they differ.
        return checked2 == that.checked2;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (checked2 ? 1 : 0);
        return result;
    }

    public int getFlag() {
        return id;
    }

    public boolean isChecked2() {
        return checked2;
    }

    public void setChecked2(boolean checked2) {
        this.checked2 = checked2;
    }
}
