/*
 * Binds SimpleTextItem entries as an end-aligned text bubble whose text can be selected and acted
 * on. onCreateViewHolder builds the bubble once per holder and attaches a SelectionActionCallback
 * with three custom actions. bindItem sets the text and points that callback's listener at the
 * current item, so a picked action reaches dispatchAction and then the TextActionListener.
 * bindPayloads refreshes only the text when a CharSequence payload arrives, and does a full bind
 * when the payload list is empty.
 */
package app.feed;

import android.content.Context;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import builder.ViewBuilder;
import android.text.method.LinkMovementMethod;
import app.resources.ids.ColorRes;
import app.resources.ids.ResourceIds;
import app.text3.SpannableFactory;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ShapeBuilder;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class TextItemBinder extends ItemBinder {

    /**
     * These ids also serve as menu item ids, which SelectionActionCallback matches against the
     * clicked menu item.
     */
    public static final int firstActionId = ViewUtils.generateId();
    public static final int secondActionId = ViewUtils.generateId();
    public static final int thirdActionId = ViewUtils.generateId();
    public static final int textId = ViewUtils.generateId();

    /**
     * May be null, in which case dispatchAction drops every action.
     */
    public TextActionListener actionListener;

    public void setActionListener(TextActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, Object o) {
        // The adapter must send only SimpleTextItem objects here, or the cast throws
        // ClassCastException.
        bindItem((ItemViewHolder) holder, (SimpleTextItem) o);
    }

    @Override
    public void onBindPayloads(RecyclerView.ViewHolder holder, Object o, List payloads) {
        bindPayloads((ItemViewHolder) holder, (SimpleTextItem) o, payloads);
    }

    public void bindItem(ItemViewHolder holder, SimpleTextItem item) {
        bindClickable(holder, item);
        TextView textView = (TextView) holder.findView(textId);
        textView.setText(item.getText());
        // The callback stays with the view across binds, so its listener is replaced here to make
        // actions refer to the item now shown.
        ActionMode.Callback callback = textView.getCustomSelectionActionModeCallback();
        if (callback instanceof SelectionActionCallback) {
            ((SelectionActionCallback) callback).setListener((item1, txt) -> {
                dispatchAction(textView, item1, txt, item);
            });
        }
    }

    public void bindPayloads(ItemViewHolder holder, SimpleTextItem item, List payloads) {
        // An empty payload list means RecyclerView wants a full bind.
        if (payloads.isEmpty()) bindItem(holder, item);
        else {
            for (Object o : payloads) {
                // The text is read from the item, not from the payload; payloads of other types
                // leave the holder unchanged.
                if (o instanceof CharSequence) {
                    holder.setText(textId, item.getText());
                }
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        FrameLayout layout = new ViewBuilder<>(new FrameLayout(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 16)
                .build();
        // The bubble wraps its text and is pushed to the end by its layout gravity; the 32dp start
        // margin keeps a gap on the start side even when the text fills the row.
        TextView textView = new ViewBuilder<>(new TextView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(textId)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 8)
                .setLayoutGravity(Gravity.END)
                .setMarginStart(TypedValue.COMPLEX_UNIT_DIP, 32)
                .setBackground(new ShapeBuilder()
                        .setColor(ColorUtils.getColor(context, ColorRes.bubble_background))
                        .setCornerRadius(ThemeDrawables.getCornerRadiusPx(context))
                        .build())
                .apply(v -> {
                    v.setTextColor(ColorUtils.getColor(context, ColorRes.bubble_text));
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(context));
                    v.setSpannableFactory(SpannableFactory.getInstance());
                    // Selection stays enabled while LinkMovementMethod makes link spans in the
                    // bubble tappable.
                    v.setTextIsSelectable(true);
                    v.setMovementMethod(LinkMovementMethod.getInstance());
                    SelectionActionCallback callback = new SelectionActionCallback(v);
                    List<SelectionActionCallback.ActionItem> list = new ArrayList<>();
                    list.add(new SelectionActionCallback.ActionItem(firstActionId, context.getString(ResourceIds.first_action_title)));
                    list.add(new SelectionActionCallback.ActionItem(secondActionId, context.getString(ResourceIds.second_action_title)));
                    list.add(new SelectionActionCallback.ActionItem(thirdActionId, context.getString(ResourceIds.third_action_title)));
                    callback.setActions(list);
                    v.setCustomSelectionActionModeCallback(callback);
                    TextViewUtils.applyDefaultTypeface(v);
                })
                .build();
        layout.addView(textView);
        return new ItemViewHolder(layout);
    }

    /**
     * Called from the selection listener installed in bindItem, with the bubble TextView and the
     * bound item; does nothing while no TextActionListener is set.
     */
    public final void dispatchAction(View v, SelectionActionCallback.ActionItem item, CharSequence txt, SimpleTextItem o) {
        if (actionListener != null) actionListener.onTextAction(v, item, txt, o);
    }
}
