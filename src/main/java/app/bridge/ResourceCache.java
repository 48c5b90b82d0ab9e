package app.bridge;

import android.util.SparseArray;

/**
 * How many requests of each tab's current page the blocker answered. A tab's record belongs to
 * one web view and one page; a new page, or another web view in the tab, starts it again.
 */
public class ResourceCache {

    public static class PageResources {
        public final int viewId;
        public int blockedCount;

        public PageResources(int viewId) {
            this.viewId = viewId;
        }
    }

    public final SparseArray<PageResources> tabs = new SparseArray<>();

    /**
     * Forgets the tab's record when it was kept for another web view than the one shown now.
     */
    public synchronized void resetTabState(int tabId, int viewId) {
        PageResources page = tabs.get(tabId);
        if (page != null && page.viewId != viewId) {
            tabs.remove(tabId);
        }
    }

    public synchronized void onPageLoadStarted(int tabId, int viewId, String url) {
        tabs.put(tabId, new PageResources(viewId));
    }

    /**
     * Records one request of the tab's page and returns whether the blocker has answered any
     * request of that page so far.
     */
    public synchronized boolean shouldBlockRequest(int tabId, int viewId, String url, boolean blocked, boolean isVideoRequest) {
        PageResources page = tabs.get(tabId);
        if (page == null || page.viewId != viewId) {
            page = new PageResources(viewId);
            tabs.put(tabId, page);
        }
        if (blocked) {
            page.blockedCount++;
        }
        return page.blockedCount > 0;
    }

    /**
     * Whether the blocker has answered a request of the tab's current page.
     */
    public synchronized boolean isAdBlockEnabled(int tabId) {
        PageResources page = tabs.get(tabId);
        return page != null && page.blockedCount > 0;
    }
}
