/*
 * Passes the four menu callbacks to every registered MenuItemProvider in registration order. It
 * runs the host's invalidate callback whenever the provider set changes, so the menu gets rebuilt.
 * The list is copy-on-write, so a provider may add or remove providers during a callback loop; the
 * loop keeps going over the snapshot taken when it began.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets you register multiple {@link MenuItemProvider} instances,
 * delegating menu creation, preparation, item selection, and closing to them.
 */
public class MenuProviderRegistry {
   // List of all registered menu providers
   public final CopyOnWriteArrayList<MenuItemProvider> menuProviders = new CopyOnWriteArrayList<>();

   // Objects tied to providers, released when a provider is removed
   public final Map<MenuItemProvider, CloseableLifecycleObserver> lifecycleObservers = new HashMap<>();

   // Called when menu needs to be refreshed
   public final Runnable invalidateMenuCallback;

   /**
    * Creates the registry with a refresh callback.
    *
    * @param invalidateMenuCallback Called whenever menu should be rebuilt
    */
   public MenuProviderRegistry(Runnable invalidateMenuCallback) {
      // Run on every add and every remove, even when the removed provider was never registered.
      this.invalidateMenuCallback = invalidateMenuCallback;
   }

   /**
    * Registers a new menu provider and triggers a menu refresh.
    *
    * @param provider The menu provider to add.
    */
   public void addMenuProvider(MenuItemProvider provider) {
      // Add the provider to the list
      menuProviders.add(provider);
      // Notify host to update the menu
      invalidateMenuCallback.run();
   }

   /**
    * Called by host to allow providers to inflate menu items.
    *
    * @param menu     The menu to populate.
    * @param inflater MenuInflater to use.
    */
   public void onCreateMenu(Menu menu, MenuInflater inflater) {
      // Iterate over all providers and let them add items
      for (MenuItemProvider provider : menuProviders) {
         provider.onCreateMenu(menu, inflater);
      }
   }

   /**
    * Called before the menu is shown to allow dynamic updates.
    *
    * @param menu The current menu.
    */
   public void onPrepareMenu(Menu menu) {
      // Give each provider a chance to modify the menu state
      for (MenuItemProvider provider : menuProviders) {
         provider.onPrepareMenu(menu);
      }
   }

   /**
    * Called when a menu item is selected.
    *
    * @param item The selected menu item.
    * @return true if handled by any provider, false otherwise.
    */
   public boolean onMenuItemSelected(MenuItem item) {
      for (MenuItemProvider provider : menuProviders) {
         if (provider.onMenuItemSelected(item)) {
            // Selection short-circuits: the first provider returning true wins and later providers
            // are never asked, so registration order sets priority.
            return true; // Stop after the first handler
         }
      }
      return false;
   }

   /**
    * Called when menu is closed.
    *
    * @param menu The menu that was closed.
    */
   public void onMenuClosed(Menu menu) {
      // Inform all menu providers about the menu closing
      for (MenuItemProvider provider : menuProviders) {
         provider.onMenuClosed(menu);
      }
   }

   /**
    * Removes a menu provider and releases its lifecycle observer (if any).
    *
    * @param provider The provider to remove.
    */
   public void removeMenuProvider(MenuItemProvider provider) {
      // Only the first occurrence is removed. add does not check for duplicates, so a provider
      // added twice is called twice per callback and needs two removals.
      menuProviders.remove(provider);
      // Close any lifecycle observer linked to this provider
      CloseableLifecycleObserver observer = lifecycleObservers.remove(provider);
      CloseUtils.closeQuietly(observer);
      // Request menu refresh
      invalidateMenuCallback.run();
   }
}
