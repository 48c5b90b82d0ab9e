/*
 * Binds EditableTextItem entries into a card: a fixed header sits above selectable body text
 * inside a clickable frame. onCreateViewHolder builds the views once per holder and attaches a
 * SelectionActionCallback with three custom actions to the body text. bindItem then points that
 * callback and the frame's click and long-click handlers at the item being shown. Picking an
 * action on selected text reaches dispatchAction, which hands the view, action, selected text and
 * item to the TextActionListener. bindPayloads refreshes only the body text when a CharSequence
 * payload is present.
 */
package app.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import binder.AdapterConfig;
import app.adapter.ItemBinder;
import builder.ViewBuilder;
import android.text.method.LinkMovementMethod;
import app.resources.ids.ResourceIds;
import app.text3.SpannableFactory;
import app.ui6.ViewDebouncedClickListener;

import com.valmeno.support.utils.ShapeBuilder;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class EditableTextBinder extends ItemBinder {

    /**
     * These three ids also serve as menu item ids, which SelectionActionCallback matches against
     * the clicked menu item.
     */
    public static final int firstActionId = ViewUtils.generateId();
    public static final int secondActionId = ViewUtils.generateId();
    public static final int thirdActionId = ViewUtils.generateId();
    public static final int headerId = ViewUtils.generateId();
    public static final int bodyId = ViewUtils.generateId();
    public static final int clickableId = ViewUtils.generateId();

    /**
     * May be null, in which case dispatchAction drops every action.
     */
    public TextActionListener actionListener;

    public void setActionListener(TextActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, Object o) {
        // The adapter must send only EditableTextItem objects here, or the cast throws
        // ClassCastException.
        bindItem((ItemViewHolder) holder, (EditableTextItem) o);
    }

    @Override
    public void onBindPayloads(RecyclerView.ViewHolder holder, Object o, List payloads) {
        bindPayloads((ItemViewHolder) holder, (EditableTextItem) o, payloads);
    }

    public void bindItem(final ItemViewHolder holder, final EditableTextItem item) {
        TextView textView = (TextView) holder.findView(bodyId);
        textView.setText(item.getText());
        // The callback was created in onCreateViewHolder and stays with the view. Replacing its
        // listener on every bind makes actions refer to the item now shown, not to one the
        // recycled holder displayed before.
        ActionMode.Callback callback = textView.getCustomSelectionActionModeCallback();
        // instanceof is also false when no callback is set, so no listener is installed in that
        // case.
        if (callback instanceof SelectionActionCallback) {
            ((SelectionActionCallback) callback).setListener((item1, txt) -> dispatchAction(textView, item1, txt, item));
        }
        View selector = holder.findView(clickableId);

        // The click handlers sit on the surrounding frame, not on the body text; the inherited
        // itemClickListener is read at click time, so it may be set after binding.
        selector.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (itemClickListener != null) {
                    AdapterConfig listener = itemClickListener;
                    // The position is taken at click time and can be RecyclerView.NO_POSITION if
                    // the holder has been detached from its adapter.
                    listener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });

        // Returning false when no long-click listener is set leaves the event unconsumed, so the
        // view's default long-click handling still runs.
        selector.setOnLongClickListener(v ->
                itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, holder.getAdapterPosition(), item));
    }

    public void bindPayloads(ItemViewHolder holder, EditableTextItem item, List payloads) {
        // RecyclerView passes an empty payload list when a full bind is wanted.
        if (payloads.isEmpty()) bindItem(holder, item);
        else {
            for (Object o : payloads) {
                // Only CharSequence payloads trigger an update, and the new text is read from the
                // item, not from the payload; several such payloads just set the same text again,
                // and other payload types leave the holder unchanged.
                if (o instanceof CharSequence) {
                    holder.setText(bodyId, item.getText());
                }
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout root = new ViewBuilder<>(new LinearLayout(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 16)
                .apply(v -> v.setOrientation(LinearLayout.VERTICAL)).build();
        TextView header = new ViewBuilder<>(new TextView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(headerId)
                .setMarginBottom(TypedValue.COMPLEX_UNIT_DIP, 4)
                .apply(v -> {
                    TextViewUtils.setPrimaryTextColor(v);
                    v.setTypeface(Typeface.DEFAULT_BOLD);
                    v.setAllCaps(true);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(context));
                    // The header text is set once here and never touched by bindItem, so every
                    // card shows the same header.
                    v.setText(context.getString(ResourceIds.header_title));
                    TextViewUtils.applyDefaultTypeface(v);
                }).build();
        // The frame is the click target; its background has a separate pressed color, so a tap
        // shows feedback.
        FrameLayout layout = new ViewBuilder<>(new FrameLayout(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(clickableId)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 8)
                .setBackground(new ShapeBuilder()
                        .setColor(0x15808080)
                        .setPressedColor(0x30808080)
                        .setCornerRadius(ThemeDrawables.getCornerRadiusPx(context))
                        .build()).build();
        TextView textView = new ViewBuilder<>(new TextView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(bodyId)
                .apply(v -> {
                    TextViewUtils.setPrimaryTextColor(v);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(context));
                    // Selection stays enabled while LinkMovementMethod makes link spans in the
                    // text tappable.
                    v.setSpannableFactory(SpannableFactory.getInstance());
                    v.setTextIsSelectable(true);
                    v.setMovementMethod(LinkMovementMethod.getInstance());
                    // One callback per body view. Its listener is only filled in by bindItem, so a
                    // custom action chosen before any bind returns false from onActionItemClicked.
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
        root.addView(header);
        layout.addView(textView);
        // The header is added first, so it sits above the frame in the vertical root.
        root.addView(layout);
        return new ItemViewHolder(root);
    }

    /**
     * Called from the selection listener installed in bindItem, with the body TextView and the
     * bound item; does nothing while no TextActionListener is set.
     */
    public final void dispatchAction(View v, SelectionActionCallback.ActionItem item, CharSequence txt, EditableTextItem o) {
        if (actionListener != null) actionListener.onTextAction(v, item, txt, o);
    }
}
