/*
 * Callback for when a list item changes or becomes selected.
 */
package unnamed;

public interface ItemListener {
    void onItemChanged(ListItem item, int index, boolean isSelected);

    void onItemSelected(ListItem item, int selection);

}
