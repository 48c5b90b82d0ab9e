/*
 * A callback that receives a PageListFragment, plus a Provider that creates such callbacks.
 */
package app.pages;

public interface ViewEvents {
    void onEvent(PageListFragment event);

    interface Provider {

        ViewEvents create();
    }

}
