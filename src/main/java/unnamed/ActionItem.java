package unnamed;

/**
 * Entry pairing a display title with its ActionHandler.
 */
public interface ActionItem {
    CharSequence getTitle();

    ActionHandler getAction();
}
