/*
 * Recycler adapter showing one row per preset site, with its display name, a subtitle and an icon
 * fetched in the background. A click on a row hands the item's domain to the
 * SiteSelectionListener. Binding disposes any earlier icon request and shows a tinted placeholder
 * before starting a new one, and unbinding disposes it again, so each holder tracks at most one
 * request.
 */
package unnamed;

import app.resources.ids.DrawableRes;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;

public final class ImageAdapter extends ClickableAdapter {

    public ImageAdapter(SiteSelectionListener listener) {
        // The click item is cast to PresetItem, so the adapter must only be given PresetItem
        // items.
        super((view, position, item) -> {
            PresetItem s = (PresetItem) item;
            listener.onSiteSelected(s.getDomain());
        });
    }

    @Override
    public void onBind (RecyclerView.ViewHolder holder, Object item) {
        bindViewHolder((BaseViewHolder) holder, (PresetItem) item);
    }

    @Override
    public void onUnbind (RecyclerView.ViewHolder holder) {
        unbindViewHolder((BaseViewHolder) holder);
    }

    public void bindViewHolder (BaseViewHolder baseHolder, PresetItem item) {
        super.bindListeners(baseHolder, item);

        final String website = item.getDomain();

        ImageViewHolder holder = (ImageViewHolder) baseHolder;

        ((IconTextRow) holder.itemView).setTitleAndSubtitle(ParseUtils.toDisplayName(website), item.getSubtitle());

        // Disposes the request from this holder's previous item before the new one replaces it in
        // requestDisposable.
        holder.clearRequest();
        holder.iconView.setImageDrawable(holder.placeholder);

        Context context = holder.getContext();

        holder.requestDisposable = SingleTask.fromCallable(() -> {
            // The bare domain gets an https scheme prefixed before loading.
            return ImageLoaderFactory.getInstance().getBitmap(context, "https://" + website);
        }).subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    FaviconUtils.applyIcon(holder.iconView, bitmap, holder.placeholder);
                }, error -> {
                    // On failure the error is only logged and the placeholder set above remains.
                    AppLogger.error(error);
                });
    }

    public void unbindViewHolder (BaseViewHolder holder) {
        ((ImageViewHolder) holder).clearRequest();
    }

    public final static class ImageViewHolder extends BaseViewHolder {

        public final ImageView iconView;
        public final Drawable placeholder;

        public ImageViewHolder (IconTextRow itemView) {
            super(itemView);

            iconView = itemView.getIconView();
            iconView.setVisibility(View.VISIBLE);

            final Context context = itemView.getContext();
            placeholder = TintUtils.tint(DrawableUtils.resolve(context, IconResIds.siteIcon, DrawableRes.sitePlaceholder),
                    TintUtils.resolveColor(context, ThemeAttrs.siteIconTint));
        }

        /**
         * Holds the latest icon request; clearRequest disposes and nulls it.
         */
        public io.reactivex.rxjava3.disposables.Disposable requestDisposable;

        public void clearRequest () {
            if (requestDisposable != null) {
                requestDisposable.dispose();
                requestDisposable = null;
            }
        }
    }

    @Override
    public BaseViewHolder createHolder (Context context,
            ViewGroup parent) {
        IconTextRow view = new IconTextRow(context);
        // Full parent width, height wrapping content.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        return new ImageViewHolder(view);
    }
}
