package mark.via.common.widget;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sizes each item to the layout extent divided by pageSize along the orientation.
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {

    public int pageSize;

    /**
     * Creates a layout manager that organizes items horizontally or vertically with a fixed number of items per page.
     *
     * @param context The current context, will be used to access resources.
     * @param orientation The orientation of the layout.
     * @param reverseLayout Whether to reverse the layout direction.
     * @param pageSize The number of items per page.
     */
    public LinearLayoutPagerManager(Context context, int orientation, int pageSize, boolean reverseLayout) {
        // pageSize comes before reverseLayout, unlike the parent constructor.
        super(context, orientation, reverseLayout);
        this.pageSize = pageSize;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyPageSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyPageSize(super.generateLayoutParams(lp));
    }

    /**
     * Computes the size of one item from the layout's extent along its orientation.
     *
     * @return The calculated item size.
     */
    public final int computePageSize() {
        // Rounded, e.g. 1000 / 3 gives 333. pageSize 0 gives Math.round(Infinity), which is
        // Integer.MAX_VALUE, or 0 when the extent is also 0.
        return Math.round((float) (getOrientation() == LinearLayoutManager.HORIZONTAL ? getWidth() : getHeight()) / pageSize);
    }

    public void setPageSize(int pageSize) {
        // An equal value returns before requestLayout is called.
        if (pageSize == this.pageSize) {
            return;
        }
        this.pageSize = pageSize;
        requestLayout();
    }

    /**
     * Applies the computed item size to the given LayoutParams along the orientation.
     *
     * @param lp The original LayoutParams.
     * @return The modified LayoutParams with updated size.
     */
    public final RecyclerView.LayoutParams applyPageSize(RecyclerView.LayoutParams lp) {
        int pageSize = computePageSize();
        if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // Only the dimension along the orientation is replaced. The other dimension keeps the
            // parent's value.
            lp.width = pageSize;
        } else {
            lp.height = pageSize;
        }
        return lp;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Params are accepted only if their size along the orientation equals the computed item size.
        return super.checkLayoutParams(lp) && (getOrientation() == LinearLayoutManager.HORIZONTAL ? lp.width : lp.height) == computePageSize();
    }
}
