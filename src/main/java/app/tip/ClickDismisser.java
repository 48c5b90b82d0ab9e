package app.tip;

import android.view.View;

import app.ui6.ViewDebouncedClickListener;

/**
 * Debounced handler for the action button. The ordering keeps an action click from being reported
 * as a cancel.
 */
public class ClickDismisser extends ViewDebouncedClickListener {
    public final TipView tip;
    public final View.OnClickListener listener;

    public ClickDismisser(TipView tip, View.OnClickListener listener) {
        this.tip = tip;
        this.listener = listener;
    }

    @Override
    public void onDebouncedClick(View v) {
        // Marked as handled so that hiding the tip does not report a cancel.
        tip.setDismissed(true);
        if (listener != null) listener.onClick(v);
        // Runs after the listener; dismissed is already true, so hiding fires no cancel.
        tip.afterClick();
    }
}
