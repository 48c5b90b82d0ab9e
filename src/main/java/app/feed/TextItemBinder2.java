/*
 * Builds and binds a compact text chip for a SelectableItem that wraps a CopilotSuggestion.
 * createViewHolder makes a single centered TextView with a button background and a color state
 * list, and bindTextItem sets its text and its selected state.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ViewUtils;

import app.chat.CopilotSuggestion;
import app.resources.ids.ResourceIds;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import app.adapter.ItemBinder;
import builder.ViewBuilder;
import ui.list.ItemViewHolder;

public class TextItemBinder2 extends ItemBinder {
    public static final int textViewId = ViewUtils.generateId();

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindTextItem((ItemViewHolder) holder, (SelectableItem<CopilotSuggestion>) item);
    }

    public void bindTextItem(ItemViewHolder holder, SelectableItem<CopilotSuggestion> selectableItem) {
        bindClickable(holder, selectableItem);
        TextView textView = (TextView) holder.findView(textViewId);
        // The suggestion with id "default" shows a localized label instead of its own name; every
        // other id shows the name.
        if ("default".equals(selectableItem.getItem().getId())) {
            textView.setText(holder.getContext().getString(ResourceIds.defaultLabel));
        } else {
            textView.setText(selectableItem.getItem().getName());
        }
        // Selection is shown only through the view's selected state, so any state-aware background
        // or text color follows it without extra drawing code.
        textView.setSelected(selectableItem.isSelected());
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        return new ItemViewHolder((TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)).id(textViewId).background(ThemeDrawables.createButtonBackground(context)).padding(TypedValue.COMPLEX_UNIT_DIP, 9).configure(view -> {
            TextView textView = (TextView) view;
            TextViewUtils.setTextSizePx(textView, ThemeDrawables.getSmallSize(textView.getContext()));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // The width is capped at 96dp and the text kept to one ellipsized line, so long names
            // stay chip-sized.
            textView.setMaxWidth(ViewUtils.dpToPx(textView.getContext(), 96.0f));
            textView.setTextColor(ThemeDrawables.createColorStateList(context, ThemeDrawables.getPrimaryTextColor(context)));
            TextViewUtils.applyDefaultTypeface(textView);
        }).build());
    }
}
