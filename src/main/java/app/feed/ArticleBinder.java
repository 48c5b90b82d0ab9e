/*
 * Binds LinkItem entries into a compact horizontal chip holding an icon, a single-line title and
 * an action button. onCreateViewHolder builds the three views once per holder and tags them with
 * the static ids. bindItem looks them up by those ids on every bind to fill in the icon, title and
 * click handler. Only ConfigItem entries get an icon: the favicon comes from BitmapCache by the
 * item's key, with a tinted placeholder drawable when nothing is cached. Action-button clicks go
 * to the ArticleClickListener set through setListener, which is read when the click happens.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import builder.ViewBuilder;
import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.BitmapCache;
import app.util.FaviconUtils;
import app.util.ViewStyles;
import app.ui6.ViewDebouncedClickListener;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.ShapeBuilder;
import com.valmeno.support.utils.ViewUtils;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class ArticleBinder extends ItemBinder {

    /**
     * These ids are generated once per class load and shared by every holder, so bindItem can find
     * the child views created in onCreateViewHolder.
     */
    public static final int imageId = ViewUtils.generateId();
    public static final int titleId = ViewUtils.generateId();
    public static final int actionId = ViewUtils.generateId();

    /**
     * Read at click time rather than captured at bind time, so a listener set after binding still
     * receives clicks; while it is null, action-button clicks do nothing.
     */
    public ArticleClickListener listener;

    public void setListener(ArticleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, Object o) {
        // The adapter must route only LinkItem objects to this binder, otherwise this cast throws
        // ClassCastException.
        bindItem((ItemViewHolder) holder, (LinkItem) o);
    }

    public void bindItem(ItemViewHolder holder, final LinkItem item) {
        bindClickable(holder, item);
        // Only ConfigItem entries update the image view here; for any other LinkItem the image
        // view is left untouched by this method.
        if (item instanceof ConfigItem) {
            ImageView imageView = (ImageView) holder.findView(imageId);
            // The cache is keyed by the ConfigItem key, the same value ArticleBundleCodec stores
            // under "w_url"; a null result means no favicon is cached for it.
            Bitmap bitmap = BitmapCache.getInstance().getFavicon(holder.getContext(),
                    ((ConfigItem) item).getKey());
            if (bitmap != null) {
                FaviconUtils.setFavicon(imageView, bitmap, null);
            } else {
                // 没有缓存的图标时使用着色的占位图
                Drawable drawable = SkinDrawables.getDrawable(holder.getContext(), DrawableRes.placeholder_icon, ResourceIds.placeholder_icon_name);
                DrawableUtils.setTint(drawable, ColorUtils.getColor(holder.getContext(), ColorRes.icon_tint));
                imageView.setImageDrawable(drawable);
            }
        }
        holder.setText(titleId, item.getTitle());
        // A new listener replaces the previous one on every bind, so a recycled holder always
        // reports the item it currently shows.
        holder.findView(actionId).setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) if the holder is no longer
                    // tied to an adapter item when the click arrives.
                    listener.onItemClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // The chip wraps its width to its children and takes the full height of its parent.
        final FrameLayout.LayoutParams linkParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new ViewBuilder<>(new LinearLayout(context), linkParams)
                .setBackground(new ShapeBuilder().setColor(0x20808080).setCornerRadius(ThemeDrawables.getCornerRadiusPx(context)).build())
                .apply(v -> v.setOrientation(LinearLayout.HORIZONTAL))
                .build();
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 36dp square with 9dp padding on every side leaves an 18dp area for the icon (36 − 2 ×
        // 9 = 18); the action button below uses the same sizes, so both ends of the chip match.
        ImageView imageView = new ViewBuilder<>(new ImageView(context), imageParams)
                .setId(imageId)
                .setWidth(TypedValue.COMPLEX_UNIT_DIP, 36)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 36)
                .setLayoutGravity(Gravity.CENTER_VERTICAL)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 9)
                .build();
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView titleView = new ViewBuilder<>(new TextView(context), textParams)
                .setLayoutGravity(Gravity.CENTER_VERTICAL)
                .setId(titleId)
                .apply(v -> {
                    TextViewUtils.setPrimaryTextColor(v);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTinySize(context));
                    v.setSingleLine();
                    v.setEllipsize(TextUtils.TruncateAt.END);
                    // The title width is held between 56dp and 120dp. With single line and end
                    // ellipsis, a long title is cut with "…" instead of widening the chip.
                    v.setMinWidth(ViewUtils.dpToPx(context, 56f));
                    v.setMaxWidth(ViewUtils.dpToPx(context, 120f));
                    TextViewUtils.applyDefaultTypeface(v);
                }).build();
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView clickImage = new ViewBuilder<>(new ImageView(context), editParams)
                .setId(actionId)
                .setWidth(TypedValue.COMPLEX_UNIT_DIP, 36)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 36)
                .setLayoutGravity(Gravity.CENTER_VERTICAL)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 9)
                .setBackgroundResource(DrawableRes.action_background)
                .apply(v -> {
                    ViewStyles.applyIconTint(v);
                    v.setImageDrawable(SkinDrawables.getDrawable(context, DrawableRes.action_icon, ResourceIds.action_icon_name));
                }).build();
        // The order of addView gives the left-to-right order in the horizontal layout: icon,
        // title, then action button.
        layout.addView(imageView);
        layout.addView(titleView);
        layout.addView(clickImage);
        return new ItemViewHolder(layout);
    }

    /**
     * Receives holder.getAdapterPosition() from the moment of the click as the position argument.
     */
    public static interface ArticleClickListener {
        void onItemClick(View v, LinkItem item, int position);
    }
}
