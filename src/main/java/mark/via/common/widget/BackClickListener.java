/*
 * Debounced click handler for the PassListView end button. When a callback is set, a click closes
 * an open pass detail, and a click with no detail open asks the callback to clear.
 */
package mark.via.common.widget;

import android.view.View;

import app.ui6.ViewDebouncedClickListener;

public class BackClickListener extends ViewDebouncedClickListener {
    public final PassListView passListView;

    public BackClickListener(PassListView passListView) {
        this.passListView = passListView;
    }

    @Override
    public void onDebouncedClick(View v) {
        // Without a callback the click does nothing, even if a detail is open.
        if (PassListView.getCallback(passListView) != null) {
            if (PassListView.getPassDetail(passListView) != null) {
                passListView.setPassDetail(null);
            } else {
                PassListView.getCallback(passListView).onClearRequested();
            }
        }
    }
}
