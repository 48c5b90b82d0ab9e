/*
 * Pairs a string id with a label and returns them through Labeled. Both fields are public and can
 * be reassigned after construction.
 */
package unnamed;

public class LabeledItem implements Labeled {

    public String id;
    public CharSequence text;

    public LabeledItem(String anId, CharSequence label) {
        this.id = anId;
        this.text = label;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CharSequence getLabel() {
        return text;
    }

}
