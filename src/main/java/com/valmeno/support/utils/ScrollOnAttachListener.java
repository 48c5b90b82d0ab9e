/*
 * Waits for a RecyclerView child to attach, then gives it input and accessibility focus once it is
 * the item at the target position or the only child, and unregisters itself. ViewUtils.focusItemAt
 * registers it when that item has no view yet.
 */
package com.valmeno.support.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ScrollOnAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Held weakly so that a registered listener never keeps the list alive.
     */
    public final WeakReference<RecyclerView> reference;
    public final int position;

    public ScrollOnAttachListener(WeakReference<RecyclerView> reference, int position) {
        this.reference = reference;
        this.position = position;
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        RecyclerView r = this.reference.get();
        if (r == null) {
            return;
        }
        boolean shouldScroll = r.getChildViewHolder(view).getAdapterPosition() == this.position
                || r.getChildCount() == 1;
        if (shouldScroll) {
            r.removeOnChildAttachStateChangeListener(this);
            ViewUtils.focusIfShown(view);
        }
    }
}
