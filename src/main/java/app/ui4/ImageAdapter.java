/*
 * Binds HistoryItem entries into fixed-size grid cells whose size, corner radius and look come
 * from a FavoritesDesignInfo. The constructor turns dp sizes into pixels once, and
 * onCreateViewHolder then uses those pixels to size each icon and title view. bindItem fills a
 * cell with either a cached icon drawable or a first-letter placeholder on a coloured rounded
 * background, and wires clicks to the listener. The click handler reads the listener field only
 * when a click happens, so it may be set before or after binding.
 */
package app.ui4;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.design.FavoritesDesignInfo;
import app.model.HistoryItem;
import app.resources.ids.ColorRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.util.IconCache;

import app.adapter.ItemBinder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;

import palette.UrlColors;

import ui.TextViewUtils;
import ui.list.ItemLayout;
import ui.list.ItemViewHolder;

public class ImageAdapter extends ItemBinder {

	public final String imageKey;
	public final int width, height, radius;
	public final boolean darkMode, textOnly;
	public OnItemClickListener listener;

	public ImageAdapter(String imageKey, FavoritesDesignInfo info, Resources res) {
		this.imageKey = imageKey;
		int h = info.getHeight();
		int w = info.getWidth();
		// a missing dimension takes the other one, both missing fall back to 54dp
		if (h == 0) h = w;
		if (w == 0) w = h;
		if (h == 0) h = w = 54;
		float density = res.getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 54dp at density 2.625 gives
		// 141.75 + 0.5 = 142.25, so 142px.
		width = (int) (w * density + 0.5f);
		height = (int) (h * density + 0.5f);
		// getRadius is treated as a percentage of half the smaller side: 50 on a 108×108px cell
		// gives 0.5 × 108 / 2 = 27px.
		radius = (int) (info.getRadius() / 100f * Math.min(height, width) / 2);
		darkMode = info.isFrameEnabled();
		textOnly = info.isIconDisabled();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
		bindItem((ItemViewHolder) holder, (HistoryItem) o);
	}

	/**
	 * Returns the width in pixels after density scaling, not the dp value from the design info.
	 */
	public int getItemWidth() {
		return width;
	}

	public void bindItem(ItemViewHolder holder, final HistoryItem item) {
		super.bind(holder, item);
		holder.setText(IdRes.title, item.getTitle());
		// With textOnly set, no icon is loaded, so drawable is null and the letter placeholder
		// branch runs.
		Drawable drawable = textOnly ? null : IconCache.loadIconDrawable(imageKey, item.getUrl(), width, height, radius);
		if (drawable != null) {
			// The text is cleared because a recycled holder may still show an old placeholder
			// letter over the new icon.
			holder.setText(IdRes.icon, "");
			ViewUtils.setBackgroundDrawable(holder.findView(IdRes.icon), drawable);
		} else {
			// The empty-title check keeps firstCodePoint from being called on an empty string; an
			// empty title gives a blank icon instead.
			if (item.getTitle().length() > 0) {
				holder.setText(IdRes.icon,
						StringUtils.firstCodePoint(item.getTitle()));
			} else {
				holder.setText(IdRes.icon, "");
			}
			if (!darkMode) {
				ViewUtils.setBackgroundDrawable(holder.findView(IdRes.icon),
						IconCache.roundedBackground(radius, UrlColors.colorFor(item.getUrl())));
			} else {
				// The background is reset to null so a recycled cell does not keep an earlier icon
				// or colour behind the text.
				holder.findView(IdRes.icon).setBackground(null);
			}
		}
		holder.findView(IdRes.item).setOnClickListener(view -> {
			// The position is read at click time, not bind time, because items can move after
			// binding; NO_POSITION means the holder is no longer attached to an item.
			int position = holder.getAdapterPosition();
			if (position != RecyclerView.NO_POSITION && listener != null) {
				listener.onItemClick(view, position);
			}
		});
	}

	@Override
	public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
		View view = ItemLayout.of(LayoutRes.gridItem)
				.inflate(parent);
		TextView iconView = view.findViewById(IdRes.icon);
		// With darkMode set, the icon text colour is set once per created view, because bindItem
		// never changes it.
		if (darkMode)
			iconView.setTextColor(ColorUtils.getColor(view.getContext(), ColorRes.iconText));
		TextViewUtils.applyDefaultTypeface(iconView);
		TextViewUtils.applyDefaultTypeface((TextView) view.findViewById(IdRes.title));
		// The icon view takes the exact pixel size from the constructor, and the title gets the
		// same width so its text wraps inside the cell.
		ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		iconView.setLayoutParams(layoutParams);
		View titleView = view.findViewById(IdRes.title);
		layoutParams = titleView.getLayoutParams();
		layoutParams.width = width;
		titleView.setLayoutParams(layoutParams);
		return new ItemViewHolder(view);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
