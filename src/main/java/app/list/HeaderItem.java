/*
 * A list entry carrying only a title, drawn by HeaderItemAdapter.
 */
package app.list;

public class HeaderItem extends Item {
    public HeaderItem(String title) {
        super(title);
    }
}
