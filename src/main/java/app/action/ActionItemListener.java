package app.action;

/**
 * Told which selection menu entry was tapped, with the selected text.
 */
public interface ActionItemListener {
    void onActionItemClick(ActionItem item, String selection);
}
