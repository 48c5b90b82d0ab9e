/*
 * Builds and binds list rows for ItemKey entries. Each row is a horizontal bar with an icon, a
 * one-line title and a trailing action button, all created in code. Binding fills the icon from
 * the shared favicon cache for URL items and falls back to a tinted default drawable when no
 * bitmap is found. Taps on the action button go to clickListener2 with the item and its position.
 * The superclass bindListeners runs first on every bind.
 */
package unnamed;

import builder.ViewBuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.DrawableUtils;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class ItemViewFactory extends ClickableAdapter {
    /**
     * The three ids are generated once in the static block and shared by every row, so findView
     * locates each child by the same id in any holder.
     */
    public static final int actionId;
    public static final int iconId;
    public static final int titleId;
    public OnItemClickListener clickListener2;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemKey pair, int position);
    }

    static {
        iconId = ViewUtils.generateViewId();
        titleId = ViewUtils.generateViewId();
        actionId = ViewUtils.generateViewId();
    }

    @Override
    public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        // The root row has a rounded, colored background whose corner radius follows the theme.
        LinearLayout root = (LinearLayout) new ViewBuilder(new LinearLayout(context),
                new FrameLayout.LayoutParams(-2, -1))
                .setBackgroundDrawable(new ShapeBuilder()
                        .setColor(545292416)
                        .setCornerRadius(ThemeDrawables.getCornerRadius(context))
                        .build())
                .applyTo(given -> {
                    LinearLayout view = (LinearLayout) given;
                    view.setOrientation(LinearLayout.HORIZONTAL);
                })
                .getView();

        ImageView iconView = (ImageView) new ViewBuilder(new ImageView(context),
                new LinearLayout.LayoutParams(-2, -2))
                .setId(iconId)
                .setWidthDp(1, 36)
                .setHeightDp(1, 36)
                .setGravity(16)
                .setPaddingAllDp(1, 9)
                .getView();

        // The title stays on one line, is ellipsized at the end, and is held between 56 and 120 dp
        // wide, so a long title is cut off rather than growing past 120.
        TextView titleView = (TextView) new ViewBuilder(new TextView(context),
                new LinearLayout.LayoutParams(-2, -2))
                .setGravity(16)
                .setId(titleId)
                .applyTo(given -> {
                    TextView textView = (TextView) given;
                    TextViewUtils.setPrimaryTextColor(textView);
                    TextViewUtils.setTextSizePx(textView,
                            ThemeDrawables.getItemPadding(context));
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setMinWidth(ViewUtils.dpToPx(context, 56.0f));
                    textView.setMaxWidth(ViewUtils.dpToPx(context, 120.0f));
                    TextViewUtils.applyTypefaceStyle(textView);
                })
                .getView();

        // The action button uses the same size, padding and gravity as the icon, plus a tinted
        // icon and an item background.
        ImageView actionView = (ImageView) new ViewBuilder(new ImageView(context),
                new LinearLayout.LayoutParams(-2, -2))
                .setId(actionId)
                .setWidthDp(1, 36)
                .setHeightDp(1, 36)
                .setGravity(16)
                .setPaddingAllDp(1, 9)
                .setBackgroundResource(ResourceIds10.itemBackground)
                .applyTo(given -> {
                    ImageView imageView = (ImageView) given;
                    ViewStyles.setDefaultTint(imageView);
                    imageView.setImageDrawable(SkinDrawables.getDrawable(context,
                            ResourceIds10.actionIcon, ResourceIds7.actionIconDescription));
                })
                .getView();

        // The order of addView sets the left-to-right order: icon, title, action.
        root.addView(iconView);
        root.addView(titleView);
        root.addView(actionView);
        return new BaseViewHolder(root);
    }

    public void bindItem(BaseViewHolder holder, ItemKey item) {
        super.bindListeners(holder, item);

        if (item instanceof UrlItem) {
            ImageView icon = (ImageView) holder.findView(iconId);
            // On a cache miss getBitmap calls FaviconUtils.loadFavicon directly, within this bind
            // call. A null result means no favicon was available.
            Bitmap bitmap = ImageLoaderFactory.getInstance()
                    .getBitmap(holder.getContext(), ((UrlItem) item).getUrl());
            if (bitmap != null) {
                FaviconUtils.setFavicon(icon, bitmap, null);
            } else {
                Drawable drawable = SkinDrawables.getDrawable(holder.getContext(),
                        ResourceIds10.defaultFavicon, ResourceIds7.faviconDescription);
                DrawableUtils.setTint(drawable,
                        ColorUtils2.resolveColor(holder.getContext(), ThemeAttrs.themeAttr10));
                icon.setImageDrawable(drawable);
            }
        } else {
            ((ImageView) holder.findView(iconId)).setImageDrawable(null);
        }

        holder.setText(titleId, item.getTitle());
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a click always reports the item currently bound.
        holder.findView(actionId).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The listener is checked at click time, so one set after binding still receives
                // clicks, and a null listener makes the tap do nothing.
                if (ItemViewFactory.this.clickListener2 != null) {
                    ItemViewFactory.this.clickListener2.onItemClick(
                            view, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, Object item) {
        // Assumes the adapter passes only BaseViewHolder instances and ItemKey items; anything
        // else fails these casts.
        bindItem((BaseViewHolder) holder, (ItemKey) item);
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener2 = listener;
    }
}
