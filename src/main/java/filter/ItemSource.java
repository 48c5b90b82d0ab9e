package filter;

import java.util.List;

/**
 * The rules bundled with the app; FilterManager adds them while it is enabled.
 */
public interface ItemSource {

    List loadEntries();
}
