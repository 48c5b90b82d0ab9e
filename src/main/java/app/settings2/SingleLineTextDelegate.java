/*
 * Shows a ListItem's title in a one-line TextView row that is built in code and ellipsized at the
 * end. Binding first runs ItemBinder.bindItem and then sets the title.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;

import app.list.ListItem;
import app.resources.ids.DrawableRes;
import app.util.ViewStyles;

import builder.ViewBuilder;

import ui.ThemeDrawables;
import ui.TextViewUtils;
import ui.list.ItemViewHolder;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SingleLineTextDelegate extends ItemBinder
{
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        // The item must be a ListItem and the holder must come from createViewHolder, or the casts
        // throw.
        this.bindText((ItemViewHolder)holder, (ListItem)item);
    }
    
    public void bindText(final ItemViewHolder itemViewHolder, final ListItem listItem) {
        super.bindItem(itemViewHolder, listItem);
        ((TextView)itemViewHolder.itemView).setText(listItem.getTitle());
    }
    
    @Override
    public ItemViewHolder createViewHolder(final Context context, final ViewGroup viewGroup) {
        // The holder's itemView is the TextView itself, which is why bindText can cast itemView
        // directly.
        return new ItemViewHolder((TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).background(DrawableRes.itemBackground).paddingVertical(TypedValue.COMPLEX_UNIT_DIP, 12).paddingHorizontal(TypedValue.COMPLEX_UNIT_DIP, 16).apply(v -> {
            final TextView textView = (TextView) v;
            textView.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
            // The value is applied unscaled.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(context));
            // setLines fixes the height at one line and setMaxLines caps it there, so a long title
            // ends in an ellipsis instead of wrapping.
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewStyles.setRtlTextDirection(textView);
            TextViewUtils.applyDefaultTypeface(textView);
        }).build());
    }
}
