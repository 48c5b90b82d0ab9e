/*
 * Gives every RecyclerView item the same spacing on each side, adding extraFirstTop above the
 * first item and extraLastBottom below the last; a list with one item gets both.
 */
package com.valmeno.support.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int extraFirstTop;
    public int extraLastBottom;

    public SpacingItemDecoration(int spacing) {
        left = spacing;
        right = spacing;
        top = spacing;
        bottom = spacing;
    }

    public SpacingItemDecoration(int topBottom, int leftRight) {
        left = leftRight;
        right = leftRight;
        top = topBottom;
        bottom = topBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);

        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // -1 is RecyclerView.NO_POSITION. Such views, and all views when no adapter is set, get
        // only the base spacing.
        if (position == -1 || adapter == null) {
            return;
        }

        if (position == 0) {
            outRect.top += extraFirstTop;
        }

        if (position == adapter.getItemCount() - 1) {
            outRect.bottom += extraLastBottom;
        }
    }

    public void setExtraLastBottom(int extraLastBottom) {
        this.extraLastBottom = extraLastBottom;
    }
}
