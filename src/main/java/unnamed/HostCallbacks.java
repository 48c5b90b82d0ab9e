package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Callbacks interface to communicate with the host.
 */
public interface HostCallbacks {
   /**
    * Returns the {@link Context}.
    *
    * @return Context instance.
    */
   Context getContext();

   /**
    * Posts a {@link Runnable}.
    *
    * @param fn The runnable to execute.
    */
   void post(Runnable fn);

   /**
    * Displays a Snackbar message with an action.
    *
    * @param text    The text content of the Snackbar.
    * @param length  Duration value.
    * @param onClick Click handler for the action button.
    */
   void showSnackbar(String text, int length, View.OnClickListener onClick);

   /**
    * Displays an action message.
    *
    * @param messageRes The message string resource ID.
    * @param anchor     Second int argument.
    * @param actionRes  The action label resource ID.
    * @param onClick    The click listener for the action button.
    */
   void showAction(int messageRes, int anchor, int actionRes, View.OnClickListener onClick);

   /**
    * Updates the "progress" for a URL.
    *
    * @param url The URL.
    * @param position progress value
    *
    * */
   void setProgress(String url, int position);

   /**
    * Checks whether the given URL has already been downloaded.
    *
    * @param url The URL to check.
    * @return True if already downloaded; false otherwise.
    */
   boolean isDownloaded(String url);

   /**
    * Sets cookies for a given base URL.
    *
    * @param baseUri The base URL to associate cookies with.
    * @param cookies List of cookies to apply.
    */
   void setCookies(String baseUri, List cookies);

   /**
    * Returns the list of items.
    *
    * @return List of items.
    */
   List getItems();

   /**
    * Adds a new tab.
    *
    * @param pageProvider  Provider for the page content.
    * @param insertPosition Position to insert the tab.
    * @param makeActive    Whether to make the new tab active.
    */
   void addTab(UrlProvider pageProvider, int insertPosition, boolean makeActive);

   /**
    * Returns the browser view object.
    * */
   Tab getBrowserView();

   /**
    * Returns a color for the given ID.
    *
    * @param attrId Attribute ID.
    * @return The resolved color as an integer.
    */
   int getColorFor(int attrId);

   /**
    * Returns the current index.
    *
    * @return The current index.
    */
   int getCurrentIndex();

   /**
    * Returns the settings object.
    *
    * @return {@link WebSettingsStore} instance.
    */
   WebSettingsStore getSettings();

   /**
    * Sets the current tab index.
    *
    * @param tabPosition Tab position to select.
    */
   void setCurrentTab(int tabPosition);

   /**
    * Returns the selected index.
    *
    * @return Selected index.
    */
   int getSelectedIndex();

   /**
    * Sets the selected index.
    *
    * @param index Index to select.
    */
   void setSelectedIndex(int index);

   /**
    * Sets request headers.
    *
    * @param lang   Array of values.
    * @param reffer Referrer value.
    */
   void setRequestHeaders(String[] lang, String reffer);

   /**
    * Sets the current page URL.
    *
    * @param pageUrl The current URL.
    */
   void setUrl(String pageUrl) ;

   /**
    * Updates the scroll position of the content.
    *
    * @param scrollX X-axis scroll.
    * @param scrollY Y-axis scroll.
    */
   void setScrollPosition(int scrollX, int scrollY);

   /**
    * Returns the current URL.
    *
    * @return URL string.
    */
   String getUrl();
}
