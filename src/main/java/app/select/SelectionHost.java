/*
 * Lets the drag listener query, set and gate each position's selection.
 */
package app.select;

public interface SelectionHost {

    boolean isSelected(int position);

    void setSelected(int position, boolean selected);

    boolean canSelect(int position);
}
