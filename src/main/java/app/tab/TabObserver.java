package app.tab;

/**
 * Told of the changes of a tab list. Indexes are display positions.
 */
public interface TabObserver {
    void onSelectionChanged(int oldIndex, int newIndex);

    void onTabInserted(Tab tab, int index);

    void onTabMoved(int fromIndex, int toIndex, int currentIndex);

    void onTabRemoved(int index);

    void onTabStateChanged(Tab tab, int index);
}
