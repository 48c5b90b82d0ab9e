package app.browser.menu;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a scrolling RecyclerView into pages one view wide (or tall): when a drag ends the list
 * settles on the nearest page, and a fling moves at most maxFlingPages pages. The listener hears
 * the first adapter position of the page the list heads for (onScrolled) and of the page it has
 * settled on (onSelected). Pages are whole: the menu pads its items to full pages.
 */
public class PageSnapHelper extends RecyclerView.OnFlingListener {

    public interface PageListener {
        void onScrolled(int position);

        void onSelected(int position);
    }

    public final int maxFlingPages;
    public RecyclerView recyclerView;
    public PageListener pageListener;

    public PageSnapHelper(int maxFlingPages) {
        this.maxFlingPages = maxFlingPages;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnFlingListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int extent = pageExtent();
                if (extent <= 0) {
                    return;
                }
                int page = Math.round((float) offset() / extent);
                if (!scrollToPage(page) && pageListener != null) {
                    pageListener.onSelected(firstPositionOf(page));
                }
            }
        });
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        int extent = pageExtent();
        if (extent <= 0) {
            return false;
        }
        int velocity = horizontal() ? velocityX : velocityY;
        int offset = offset();
        // A fling forward starts counting at the page the list is on, a fling back at the next
        // one, so a fling from a settled page always leaves it.
        int page = velocity > 0 ? offset / extent + maxFlingPages : (offset + extent - 1) / extent - maxFlingPages;
        scrollToPage(page);
        return true;
    }

    /**
     * Scrolls smoothly to the page (clamped to the pages there are); false when the list is
     * already there.
     */
    public boolean scrollToPage(int page) {
        int extent = pageExtent();
        int pageCount = (range() + extent - 1) / extent;
        page = Math.max(0, Math.min(page, pageCount - 1));
        int distance = page * extent - offset();
        if (distance == 0) {
            return false;
        }
        if (pageListener != null) {
            pageListener.onScrolled(firstPositionOf(page));
        }
        if (horizontal()) {
            recyclerView.smoothScrollBy(distance, 0);
        } else {
            recyclerView.smoothScrollBy(0, distance);
        }
        return true;
    }

    /**
     * The items of a page: the share of all items that one page's extent holds of the whole range.
     */
    public int firstPositionOf(int page) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        int range = range();
        int pageSize = range <= 0 ? 0 : Math.round((float) itemCount * pageExtent() / range);
        return page * pageSize;
    }

    public boolean horizontal() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager != null && layoutManager.canScrollHorizontally();
    }

    public int pageExtent() {
        return horizontal() ? recyclerView.computeHorizontalScrollExtent() : recyclerView.computeVerticalScrollExtent();
    }

    public int offset() {
        return horizontal() ? recyclerView.computeHorizontalScrollOffset() : recyclerView.computeVerticalScrollOffset();
    }

    public int range() {
        return horizontal() ? recyclerView.computeHorizontalScrollRange() : recyclerView.computeVerticalScrollRange();
    }
}
