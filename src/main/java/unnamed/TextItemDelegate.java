/*
 * Shows ActionItem3 rows as single-line text. onCreateItemHolder builds a padded, full-width view,
 * and onBindItem casts each item and sets its title after the inherited listeners are attached.
 */
package unnamed;

import app.resources.ids.R;
import builder.ViewBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;

public class TextItemDelegate extends ClickableAdapter {
    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, Object obj) {
        bindTextItem((BaseViewHolder) holder, (ActionItem3) obj);
    }

    public void bindTextItem(BaseViewHolder baseViewHolder, ActionItem3 actionItem3) {
        // The superclass attaches the listeners first; the holder's field is then cast to TextView
        // and given the title.
        super.bindListeners(baseViewHolder, actionItem3);
        ((TextView) baseViewHolder.itemView).setText(actionItem3.getTitle());
    }

    @Override
    public BaseViewHolder onCreateItemHolder(final Context themeProvider, ViewGroup parent) {
        // The style is applied once here at creation, not on every bind.
        return new BaseViewHolder((TextView) new ViewBuilder(new TextView(themeProvider), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setBackgroundResource(R.drawable.item_background).setPaddingVerticalDp(TypedValue.COMPLEX_UNIT_DIP, 12).setPaddingHorizontalDp(TypedValue.COMPLEX_UNIT_DIP, 16).applyTo(view -> applyTextStyle(themeProvider, (TextView) view)).getView());
    }

    public static void applyTextStyle(Context context, TextView textView) {
        textView.setTextColor(ThemeDrawables.getForegroundColor(context));
        // The unit is raw pixels, so the icon size value is used as given.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getIconSize(context));
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ViewStyles.setRtlDirection(textView);
        TextViewUtils.applyTypefaceStyle(textView);
    }
}
