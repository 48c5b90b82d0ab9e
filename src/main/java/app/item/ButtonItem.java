package app.item;

/**
 * A row that acts when tapped; its subtitle shows the current choice.
 */
public class ButtonItem extends DetailItem {
    public ButtonItem(int id) {
        super(id);
    }
}
