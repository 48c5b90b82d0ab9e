/*
 * Builds and binds the full-width heading rows that split the shortcut grid. onCreateViewHolder
 * creates a centred, styled TextView once, and bindHeader only swaps in the SectionHeader's title.
 */
package app.browser.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.list.ItemViewHolder;

import adapter.BaseHeaderAdapter;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;

import ui.TextViewUtils;

import builder.ViewBuilder;

public class SectionHeaderAdapter extends BaseHeaderAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // These casts are unchecked, so this binder must be registered only for SectionHeader
        // items.
        bindHeader((ItemViewHolder) holder, (SectionHeader) item);
    }

    public void bindHeader(ItemViewHolder holder, SectionHeader item) {
        TextView view = (TextView) holder.itemView;
        view.setText(item.getTitle());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Horizontal padding is converted to pixels here, while the top and bottom padding pass 16
        // together with the dip unit; both ask for 16dp.
        TextView tv = (TextView) new ViewBuilder(new TextView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .paddingHorizontal(ViewUtils.dpToPx(context, 16f))
                .paddingTop(TypedValue.COMPLEX_UNIT_DIP, 16)
                .paddingBottom(TypedValue.COMPLEX_UNIT_DIP, 16)
                .init(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        applyStyle((TextView) view);
                    }

                    // A helper inside the anonymous initializer. It reads the context captured
                    // from onCreateViewHolder and sets the text size in raw pixels, using the
                    // dimension lookup's value as is.
                    public void applyStyle(TextView textView) {
                        textView.setTextColor(ColorUtils.getColor(context, ColorRes.m));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.l));
                        textView.setGravity(Gravity.CENTER);
                        TextViewUtils.applyDefaultTypeface(textView);
                    }
                })
                .build();

        return new ItemViewHolder(tv);
    }
}
