/*
 * Creates and binds section header rows. onCreateViewHolder builds a padded bold TextView as the
 * holder's itemView, and onBindViewHolder writes the item's title into it. A HeaderItem holds only
 * a title, so binding sets nothing else.
 */
package app.list;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import app.resources.ids.DimenRes;

import app.util.ViewStyles;

import adapter.BaseHeaderAdapter;

import builder.ViewBuilder;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class HeaderItemAdapter extends BaseHeaderAdapter<HeaderItem, ItemViewHolder> {

    @Override
    public void onBindViewHolder(ItemViewHolder holder, HeaderItem item) {
        // The cast holds because onCreateViewHolder makes the TextView itself the holder's
        // itemView; wrapping it in another layout would break this cast.
        TextView textView = (TextView) holder.itemView;
        textView.setText(item.getTitle());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Padding is 16 dp on the sides, 12 dp above and 4 dp below.
        TextView headerView = (TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .paddingHorizontal(ViewUtils.dpToPx(context, 16))
                .paddingTop(ViewUtils.dpToPx(context, 12))
                .paddingBottom(ViewUtils.dpToPx(context, 4))
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ThemeDrawables.getSurfaceColor(context));
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizeSecondary));

                        TextViewUtils.applyDefaultTypeface(view);

                        // Bold is applied after the default typeface and on top of it; reversing
                        // the two calls would replace the bold face.
                        view.setTypeface(view.getTypeface(), Typeface.BOLD);

                        ViewStyles.setRtlTextDirection(view);
                    }
                })
                .build();
        return new ItemViewHolder(headerView);
    }
}
