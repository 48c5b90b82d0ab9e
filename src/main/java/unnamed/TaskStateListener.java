/*
 * Clears a list view's state when a node's task starts or stops, and refreshes the view only when
 * the started node is expanded.
 */
package unnamed;

public class TaskStateListener implements ListAdapterView.Listener {

    @Override
    public void onTaskStarted(ListAdapterView listView, Node node) {
        if (listView.isExpanded(node)) {
            listView.clearState();
            listView.refresh();
        }
    }

    @Override
    public void onTaskStopped(ListAdapterView listView, Node node) {
        listView.clearState();
    }

}
