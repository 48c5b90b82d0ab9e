/*
 * Read-only view of one list entry: its size, label, position, style, flags and index.
 */
package unnamed;

public interface ListItemSource {
    boolean hasItems();

    int getSize();

    CharSequence getLabel();

    int getPosition();

    ItemStyle getStyle();

    int getFlags();

    int getIndex();
}
