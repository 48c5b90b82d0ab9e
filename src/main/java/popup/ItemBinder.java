/*
 * Styles one popup item's TextView with the popup text appearance, the item's label, centered
 * gravity and the item background drawable, and attaches a click handler that holds this binder.
 */
package popup;

import android.view.Gravity;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import app.resources.ids.DrawableRes;
import app.resources.ids.StyleIds;

import popup.ActionPopup.ActionItem;

import builder.ViewBuilder;

public class ItemBinder extends ViewBuilder.ViewInitializer<TextView> {
    public final ActionItem item;
    public final ActionPopup popup;

    public ItemBinder(ActionPopup popup, ActionItem item) {
        this.popup = popup;
        this.item = item;
    }

    @Override
    public void init(TextView view) {
        bindView(view);
    }

    public void bindView(TextView view) {
        TextViewCompat.setTextAppearance(view, StyleIds.popupItemText);
        view.setText(item.label);
        view.setGravity(Gravity.CENTER);
        ViewUtils.setBackgroundDrawable(view, ActivityUtils.getDrawable(view.getContext(), DrawableRes.popupItemBackground));
        // The handler gets the binder, not the item, so it can reach both the item's listener and
        // the popup.
        view.setOnClickListener(new ItemClickHandler(this));
    }
}
