/*
 * Callback contract with one method that receives each TabEvent.
 */
package unnamed;

public interface TabEventCallback {

  void onTabEvent(TabEvent event);
}
