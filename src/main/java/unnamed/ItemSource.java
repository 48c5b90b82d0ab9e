/*
 * Read access to a titled, keyed collection of items, with lookups by string that return
 * SourceEntry values.
 */
package unnamed;

import java.util.List;

public interface ItemSource {
    List getItems();

    String getTitle();

    SourceEntry findEntry(String str);

    SourceEntry findFolder(String str);

    String getKey();

    SourceEntry findItem(String str);

    boolean hasItem(String str);
}
