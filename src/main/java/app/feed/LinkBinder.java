/*
 * Binds a plain String into a full-width row of single-line text with an action button laid over
 * its end. onCreateViewHolder stacks both views in a FrameLayout. bindItem sets the text and gives
 * the button a click handler that passes the string and the current position to the
 * LinkClickListener. The row and button backgrounds come from drawable resources, and the button
 * icon from SkinDrawables.
 */
package app.feed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import builder.ViewBuilder;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.ViewStyles;
import app.ui6.ViewDebouncedClickListener;

import com.valmeno.support.utils.ViewUtils;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class LinkBinder extends ItemBinder {

    public static final int textId = ViewUtils.generateId();
    public static final int buttonId = ViewUtils.generateId();

    /**
     * Read at click time; while it is null, button clicks do nothing.
     */
    public LinkClickListener listener;

    public void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, Object o) {
        // The adapter must send only String items here, or the cast throws ClassCastException.
        bindItem((ItemViewHolder) holder, (String) o);
    }

    public void bindItem(ItemViewHolder holder, String item) {
        bindClickable(holder, item);
        holder.setText(textId, item);
        // Replaced on every bind, so a recycled row reports the string it currently shows.
        holder.findView(buttonId).setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) listener.onLinkClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        FrameLayout layout = new ViewBuilder<>(new FrameLayout(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setBackgroundResource(DrawableRes.item_background)
                .build();
        // Both children sit in a FrameLayout and overlap. The text's 40dp end margin keeps its
        // ellipsized end clear of the 40dp-wide button's footprint.
        TextView textView = new ViewBuilder<>(new TextView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(textId)
                .setPaddingStart(TypedValue.COMPLEX_UNIT_DIP, 16)
                .setPaddingVertical(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setLayoutGravity(Gravity.CENTER_VERTICAL)
                .setMarginEnd(TypedValue.COMPLEX_UNIT_DIP, 40)
                .apply(new ViewBuilder.Initializer<TextView>() {
                    @Override
                    public void init(TextView tv) {
                        tv.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
                        TextViewUtils.setTextSizePx(tv, ThemeDrawables.getTitleSize(context));
                        // Single line with ellipsis keeps the row height fixed, however long the
                        // string is.
                        TextViewUtils.setSingleLineEllipsis(tv);
                        TextViewUtils.applyDefaultTypeface(tv);
                    }
                }).build();
        // The 40dp square button is pinned to the end and vertically centered by its layout
        // gravity, with margins spacing it from the row edges.
        ImageView clickImage = new ViewBuilder<>(new ImageView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(buttonId)
                .setWidth(TypedValue.COMPLEX_UNIT_DIP, 40)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 40)
                .setMargin(TypedValue.COMPLEX_UNIT_DIP, 9)
                .setMarginEnd(TypedValue.COMPLEX_UNIT_DIP, 10)
                .setLayoutGravity(Gravity.END | Gravity.CENTER_VERTICAL)
                .setContentDescription(ResourceIds.third_action_title)
                .setBackgroundResource(DrawableRes.button_background)
                .apply(v -> {
                    ViewStyles.applyIconTint(v);
                    v.setImageDrawable(SkinDrawables.getDrawable(v.getContext(), DrawableRes.action_icon, ResourceIds.action_icon_name));
                })
                .build();
        // The text is added before the button, so the button is drawn on top where the two
        // overlap.
        layout.addView(textView);
        layout.addView(clickImage);
        return new ItemViewHolder(layout);
    }

    /**
     * position is whatever holder.getAdapterPosition() returned when the button was clicked.
     */
    public static interface LinkClickListener {
        void onLinkClick(View v, String text, int position);
    }
}
