/*
 * On a click, runs the item's listener if one is set, then dismisses the popup, so every tap
 * closes it.
 */
package popup;

import android.view.View;

import app.ui6.ViewDebouncedClickListener;

public class ItemClickHandler extends ViewDebouncedClickListener {
    public final ItemBinder binder;

    public ItemClickHandler(ItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onDebouncedClick(View v) {
        if (binder.item.listener != null) {
            binder.item.listener.onClick(v);
        }
        binder.popup.dismiss();
    }
}
