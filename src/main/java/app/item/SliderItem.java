package app.item;

/**
 * A row whose value is edited with the page's seek bar between min and max; the subtitle shows
 * the value through its format, or the special text at the special value.
 */
public class SliderItem extends DetailItem {
    public final int min;
    public final int max;
    public final String format;
    public boolean hasSpecialValue;
    public int specialValue;
    public String specialText;
    public int value;

    public SliderItem(int id, int min, int max, String format) {
        super(id);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    /** The value is kept within min and max, and the subtitle follows it. */
    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        subtitle = hasSpecialValue && this.value == specialValue ? specialText : format(format, this.value);
    }

    /** The value that stands for "automatic"; Integer.MIN_VALUE when the slider has none. */
    public int getSpecialValue() {
        return hasSpecialValue ? specialValue : Integer.MIN_VALUE;
    }
}
