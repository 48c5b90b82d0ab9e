/*
 * Shows LabeledItem labels as selectable text bubbles placed at the end side of a full-width row,
 * with a custom selection menu of copy, select all and share. onCreateViewHolder builds each
 * bubble and attaches a SelectionActionCallback holding those three actions. bindText sets the
 * label and points the callback at the bound item. A chosen action then reaches the
 * TextActionListener with the view, the action, the selected text and the item. Binds that carry
 * payloads refresh only the text.
 */
package unnamed;

import builder.ViewBuilder;

import android.content.Context;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class SelectableTextAdapter extends ClickableAdapter {

    /**
     * These ids are generated once, when the class loads, and shared by every holder. textViewId
     * locates the bubble inside its row; the other three identify the menu actions.
     */
    public static final int copyActionId = ViewUtils.generateViewId(),
            selectAllId = ViewUtils.generateViewId(),
            shareId = ViewUtils.generateViewId(),
            textViewId = ViewUtils.generateViewId();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindText((BaseViewHolder) holder, (LabeledItem) item);
    }

    public void bindText(BaseViewHolder holder, LabeledItem item) {
        super.bindListeners(holder, item);
        TextView view = (TextView) holder.findView(textViewId);
        view.setText(item.getLabel());

        // The callback is created once per view, so each bind must replace its listener. Otherwise
        // a recycled bubble would report actions with the item it showed before.
        ActionMode.Callback callback = view.getCustomSelectionActionModeCallback();
        if (callback instanceof SelectionActionCallback) {
            ((SelectionActionCallback) callback).setListener((action, selection) ->
                    dispatchAction(view, action, selection, item));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item, List payloads) {
        bindPayload((BaseViewHolder) holder, (LabeledItem) item, payloads);
    }

    public void bindPayload(BaseViewHolder holder, LabeledItem item, List payloads) {
        // An empty payload list means a full bind.
        if (payloads.isEmpty()) {
            bindText(holder, item);
            return;
        }

        for (Object payload : payloads) {
            // A CharSequence payload only reloads the label from the item; the payload's own text
            // is not used. Payloads of other types are ignored.
            if (payload instanceof CharSequence) {
                holder.setText(textViewId, item.getLabel());
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // The outer row fills the parent's width and wraps its height. The bubble inside it wraps
        // its content.
        final FrameLayout view = (FrameLayout) new ViewBuilder(new FrameLayout(context),
                new FrameLayout.LayoutParams(-1, -2))
                .setPaddingAllDp(1, 16)
                .getView();
        view.addView(
                (TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(-2, -2))
                        .setId(textViewId)
                        .setPaddingAllDp(1, 8)
                        .setGravity(Gravity.END)
                        .setMarginStartDp(1, 32)
                        .setBackgroundDrawable(new ShapeBuilder()
                                .setColor(ColorUtils2.resolveColor(context, ThemeAttrs.bubbleBackground))
                                .setCornerRadius(ThemeDrawables.getCornerRadius(context))
                                .build())
                        .applyTo(given -> {
                            TextView v = (TextView) given;
                            v.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.bubbleText));
                            TextViewUtils.setTextSizePx(v, ThemeDrawables.getIconSize(context));
                            v.setSpannableFactory(SpannableFactoryHolder.getInstance());
                            // Selectable text plus the custom movement method let the user select
                            // text in the bubble. The callback offers the three items in the order
                            // they are added.
                            v.setTextIsSelectable(true);
                            v.setMovementMethod(SelectableMovementMethod.getInstance());
                            SelectionActionCallback callback = new SelectionActionCallback(v);
                            List items = new ArrayList();
                            items.add(new SelectionActionCallback.ActionItem(copyActionId,
                                    context.getString(ResourceIds7.copyAction)));
                            items.add(new SelectionActionCallback.ActionItem(selectAllId,
                                    context.getString(ResourceIds7.selectAllAction)));
                            items.add(new SelectionActionCallback.ActionItem(shareId,
                                    context.getString(ResourceIds7.shareAction)));
                            callback.setItems(items);
                            v.setCustomSelectionActionModeCallback(callback);
                            TextViewUtils.applyTypefaceStyle(v);
                        })
                        .getView()
        );

        return new BaseViewHolder(view);
    }

    public final void dispatchAction(View view, SelectionActionCallback.ActionItem action,
                                CharSequence selection, LabeledItem item) {
        // The field is read once into a local, so the null check and the call use the same
        // listener.
        TextActionListener listener = this.listener;
        if (listener != null) {
            listener.onAction(view, action, selection, item);
        }
    }

    /**
     * Passing null clears the listener, and chosen actions are then dropped.
     */
    public void setListener(TextActionListener listener) {
        this.listener = listener;
    }

    public TextActionListener listener;
}
