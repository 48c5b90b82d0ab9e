/*
 * Describes a list view that binds, moves, removes and collapses tree nodes and exposes its model
 * and layout. Factory builds instances and registers a Callback for each view type.
 */
package unnamed;

public interface ListAdapterView extends EventListener {

  interface Factory {

    ListAdapterView create(StateEvent operationService, ScopedStore itemStore);

    Factory register(Class viewType, Callback callback);
  }

  interface Callback {

    void handle(ListAdapterView adapterView, Node node);
  }

  interface Listener {

    /**
     * Listener is told when work on a node starts and when it ends.
     */
    void onStart(ListAdapterView adapterView, Node node);

    void onEnd(ListAdapterView adapterView, Node node);
  }

  boolean isExpanded(Node node);

  void bindItem(Node node);
  void removeItem(Node node);
  void moveItem(Node node, int value);
  void refresh();
  void collapse(Node node);
  void clearState();
  int length();
  void setValueAt(int position, Object value);
  ScopedStore getModel();
  SpannableBuilder builder();
  StateEvent getLayout();
}
