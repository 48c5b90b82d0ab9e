/*
 * The stored addons (the addons table of the app's database, see AddonStore): all of them, newest
 * first, and clearing them.
 */
package unnamed;

import java.util.List;

public interface AddonRepository {
    void clear();

    List getAddons();
}
