/*
 * Settings item for an integer value that moves in fixed steps between min and max. It converts
 * the raw value and the bounds into step indexes for a stepped control.
 */
package unnamed;

public class SteppedRangeItem extends ActionItem3 {

    public int current;
    public int min;
    public int max;
    public int step;

    public int tag;
    public String label;

    public SteppedRangeItem(int itemId, String label, String msg, String value, int current, int min, int max, int step, int tag) {
        super(itemId, label, msg);
        // label is filled from the value argument; the label argument is passed to the superclass
        // instead.
        this.label = value;
        this.current = current;
        this.min = min;
        this.max = max;
        this.step = step;
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public String getDisplayName() {
        return getTitle();
    }

    public int getMin() {
        return min;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Number of steps across the range: min 0, max 100, step 10 gives 10.
     */
    public int getMaxStep() {
        return (max - min) / step;
    }

    public int getCurrentStep() {
        // Index of the current value, truncated by integer division: current 35 with min 0 and
        // step 10 gives 3.
        return (current - min) / step;
    }

    public int getStep() {
        return step;
    }
}
