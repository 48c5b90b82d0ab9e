/*
 * Contract for managing an ordered, zero-indexed list of tabs with one selected tab. It covers
 * lookup by position, tab id or web view id; insertion, moving, removal and selection; pause and
 * resume of the current tab; and change observers.
 */
package app.tabs2;

import java.util.List;

import webclient.ChromeEventHandler;
import app.tab.Tab;
import app.tabs.TabEntry;
import app.tab.TabObserver;
import app.webview2.TabWebView;

public interface TabController {
    void addObserver(TabObserver observer);

    void clearAll();

    Tab getAt(int index);

    Tab getById(int id);

    Tab getCurrent();

    int getCurrentIndex();

    List getItems();

    int indexOfId(int id);

    Tab insertTab(TabEntry entry, int index, boolean activate);

    boolean moveTab(int from, int to);

    void pauseCurrent();

    void removeObserver(TabObserver observer);

    boolean removeAt(int index);

    void resumeCurrent();

    TabWebView findTabView(int id);

    boolean select(int index);

    void setOptions(ChromeEventHandler callback);

    int size();
}
