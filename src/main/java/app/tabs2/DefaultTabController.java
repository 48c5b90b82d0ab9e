/*
 * Keeps an ordered list of tabs and the index of the selected one, and tells registered
 * TabObservers about each insert, removal, move, state change and selection. Every tab is built
 * with the one shared ChromeEventDispatcher, the same Context and the same web view factory.
 * currentIndex is -1 when nothing is selected, and is adjusted on insert, remove and move so it
 * keeps naming the same tab. Tab ids come from a counter that starts at 1 and is never reset.
 */
package app.tabs2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import webclient.ChromeEventDispatcher;
import webclient.ChromeEventHandler;
import app.tab.DefaultTab;
import app.tab.Tab;
import app.tabs.TabEntry;
import app.tab.TabObserver;
import app.webview2.TabWebView;

public class DefaultTabController implements TabController {
    public final List items = new ArrayList();
    public final List observers = new ArrayList();
    public final ChromeEventDispatcher helper;
    /**
     * Index into items of the selected tab, or -1. select may also store an out-of-range index, in
     * which case getCurrent returns null.
     */
    public int currentIndex;
    public final Context context;
    public final TabWebView.Factory factory;
    public int nextId;

    public DefaultTabController(Context context, TabWebView.Factory factory) {
        this.helper = new ChromeEventDispatcher();
        this.currentIndex = -1;
        this.nextId = 1;
        this.context = context;
        this.factory = factory;
    }

    public final void notifySelectionChanged(int oldIndex, int newIndex) {
        for (TabObserver observer : (List<TabObserver>) this.observers) {
            observer.onSelectionChanged(oldIndex, newIndex);
        }
    }

    public final void notifyTabInserted(int targetIndex) {
        if (targetIndex >= 0 && targetIndex < this.items.size()) {
            for (TabObserver observer : (List<TabObserver>) this.observers) {
                observer.onTabInserted((Tab) this.items.get(targetIndex), targetIndex);
            }
        }
    }

    public final void notifyTabMoved(int fromIndex, int toIndex, int newCurrentIndex) {
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            ((TabObserver) it.next()).onTabMoved(fromIndex, toIndex, newCurrentIndex);
        }
    }

    public final void notifyTabRemoved(int removedIndex) {
        // Uses <= because the tab has already left items when this runs, so removing the last tab
        // passes an index equal to the new size.
        if (removedIndex >= 0 && removedIndex <= this.items.size()) {
            for (TabObserver observer : (List<TabObserver>) this.observers) {
                observer.onTabRemoved(removedIndex);
            }
        }
    }

    public final void notifyTabStateChanged(int targetIndex) {
        if (targetIndex >= 0 && targetIndex < this.items.size()) {
            for (TabObserver observer : (List<TabObserver>) this.observers) {
                observer.onTabStateChanged((Tab) this.items.get(targetIndex), targetIndex);
            }
        }
    }

    @Override // app.tabs2.TabController
    public void addObserver(TabObserver observer) {
        this.observers.add(observer);
    }

    @Override // app.tabs2.TabController
    public void clearAll() {
        // Drops every handler from the shared dispatcher and destroys each tab; observers receive
        // no removal or selection events here.
        this.helper.clearHandlers();
        for (Tab item : (List<Tab>) this.items) {
            item.destroy();
        }
        this.items.clear();
        this.currentIndex = -1;
    }

    @Override // app.tabs2.TabController
    public Tab getAt(int index) {
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        return (Tab) this.items.get(index);
    }

    @Override // app.tabs2.TabController
    public Tab getById(int id) {
        int index = indexOfId(id);
        if (index >= 0) {
            return getAt(index);
        }
        return null;
    }

    @Override // app.tabs2.TabController
    public Tab getCurrent() {
        return getAt(this.currentIndex);
    }

    @Override // app.tabs2.TabController
    public int getCurrentIndex() {
        return this.currentIndex;
    }

    @Override // app.tabs2.TabController
    public List getItems() {
        // Returns the live list, so changes made through it skip currentIndex updates and observer
        // events.
        return this.items;
    }

    @Override // app.tabs2.TabController
    public int indexOfId(int id) {
        int tabCount = this.items.size();
        for (int i = 0; i < tabCount; i++) {
            if (((Tab) this.items.get(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override // app.tabs2.TabController
    public Tab insertTab(TabEntry entry, int targetIndex, boolean activate) {
        if (targetIndex < 0) {
            // A negative index counts back from one past the end. With 3 tabs, -1 becomes 3
            // (append) and -4 becomes 0, while -5 becomes -1 and is rejected.
            targetIndex += this.items.size() + 1;
        }
        if (targetIndex < 0 || targetIndex > this.items.size()) {
            return null;
        }
        int index = this.nextId;
        this.nextId = index + 1;
        Tab tab = new DefaultTab.Builder(index)
            .setDispatcher(this.helper)
            .setContext(this.context)
            .setWebViewFactory(this.factory)
            .setEntry(entry)
            .build();
        this.items.add(targetIndex, tab);
        notifyTabInserted(targetIndex);
        int i = this.currentIndex;
        // Inserting at or before the selected tab pushes it one place right. For example, with tab
        // 2 selected, inserting at 1 makes the selection 3, so it still names the same tab.
        if (targetIndex <= i) {
            this.currentIndex = i + 1;
        }
        if (activate) {
            select(targetIndex);
        } else {
            tab.deactivate();
        }
        return tab;
    }

    @Override // app.tabs2.TabController
    public void pauseCurrent() {
        Tab current = getCurrent();
        if (current != null) {
            current.pause();
            current.afterPause();
        }
    }

    @Override // app.tabs2.TabController
    public void removeObserver(TabObserver observer) {
        this.observers.remove(observer);
    }

    @Override // app.tabs2.TabController
    public boolean removeAt(int targetIndex) {
        int tabCount = this.items.size();
        if (targetIndex < 0 || targetIndex >= tabCount) {
            return false;
        }
        int i = this.currentIndex;
        // Removing the selected tab first selects its left neighbour, else its right neighbour,
        // else nothing (-1).
        if (targetIndex == i) {
            int nextIndex = -1;
            if (i > 0) {
                nextIndex = i - 1;
            } else if (i < tabCount - 1) {
                nextIndex = i + 1;
            }
            select(nextIndex);
        }
        // Runs after that select, so the new index is corrected for the shrinking list. With 3
        // tabs and tab 0 selected, removing tab 0 selects tab 1, which then becomes index 0.
        if (targetIndex < this.currentIndex) {
            this.currentIndex--;
        }
        ((Tab) this.items.remove(targetIndex)).destroy();
        notifyTabRemoved(targetIndex);
        return true;
    }

    @Override // app.tabs2.TabController
    public void resumeCurrent() {
        Tab current = getCurrent();
        if (current != null) {
            current.resume();
            current.afterResume();
        }
    }

    @Override // app.tabs2.TabController
    public TabWebView findTabView(int id) {
        for (Tab tab : (List<Tab>) this.items) {
            // Matches the web view's own id, not the tab id that getById uses.
            if (tab.getWebView() != null && id == tab.getWebView().getId()) {
                return tab.getWebView();
            }
        }
        return null;
    }

    @Override // app.tabs2.TabController
    public boolean select(int targetIndex) {
        if (targetIndex == this.currentIndex) {
            return false;
        }
        int oldIndex = -1;
        Tab currentTab = getCurrent();
        if (currentTab != null) {
            oldIndex = this.currentIndex;
            currentTab.deactivate();
            notifyTabStateChanged(oldIndex);
        }
        this.currentIndex = targetIndex;
        // A negative or too-large target still becomes currentIndex, leaves no tab active and is
        // reported to observers, returning false.
        if (targetIndex < 0 || targetIndex >= this.items.size()) {
            notifySelectionChanged(oldIndex, this.currentIndex);
            return false;
        }
        ((Tab) this.items.get(targetIndex)).activate();
        notifyTabStateChanged(this.currentIndex);
        notifySelectionChanged(oldIndex, this.currentIndex);
        return true;
    }

    @Override // app.tabs2.TabController
    public void setOptions(ChromeEventHandler callback) {
        this.helper.addHandler(callback);
    }

    @Override // app.tabs2.TabController
    public int size() {
        return this.items.size();
    }

    @Override // app.tabs2.TabController
    public boolean moveTab(int fromIndex, int toIndex) {
        if (fromIndex == toIndex || fromIndex >= this.items.size() || fromIndex < 0 || toIndex < 0 || toIndex >= this.items.size()) {
            return false;
        }
        List list = this.items;
        // The tab is removed and then inserted at toIndex, so it ends up exactly at toIndex in the
        // final list.
        list.add(toIndex, list.remove(fromIndex));
        int i = this.currentIndex;
        // When the selected tab itself moves, the index follows it. Otherwise the index shifts by
        // one only when it lies between fromIndex and toIndex inclusive. With tab 2 selected,
        // moving 0 to 3 gives 1 and moving 3 to 0 gives 3, while moving 0 to 1 leaves it at 2.
        if (fromIndex == i) {
            this.currentIndex = toIndex;
        } else if ((fromIndex >= i || toIndex >= i) && (fromIndex <= i || toIndex <= i)) {
            // The move crossed the current tab, so it shifts by one.
            this.currentIndex = i + (fromIndex < toIndex ? -1 : 1);
        }
        notifyTabMoved(fromIndex, toIndex, this.currentIndex);
        return true;
    }
}
