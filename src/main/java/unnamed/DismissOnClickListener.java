/*
 * Click handler for a tip's action text. It sets the tip's dismissed flag before running the
 * caller's listener, so notifyCancel stays silent, and then hides every tip through TipManager.
 */
package unnamed;

import android.view.View;

public class DismissOnClickListener extends ClickListener {
    public final TipPopup tip;
    public final View.OnClickListener clickListener;

    public DismissOnClickListener(TipPopup tip, View.OnClickListener clickListener) {
        this.tip = tip;
        this.clickListener = clickListener;
    }

    @Override
    public void handleClick(View view) {
        this.tip.dismissed = true;
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
        this.tip.hideAll();
    }
}
