/*
 * Binds SearchItem rows into views built in code: a horizontal LinearLayout whose child 0 is the
 * expand icon and child 1 the title, an order bindItem relies on. Row padding comes from textSize,
 * which updateTextSize fixes once. The enabled flag decides whether the icon is clickable,
 * focusable, announced by accessibility services and given a background. An icon tap sends the
 * folder id to the QueryListener.
 */
package app.bookmark;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.ColorRes;
import app.resources.ids.Colors;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import androidx.core.view.ViewCompat;
import app.adapter.ItemBinder;
import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public final class SearchItemAdapter extends ItemBinder {
	public final QueryListener listener;
	public int textSize = -1;
	public boolean enabled = true;
	
	public SearchItemAdapter(QueryListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
		bindItem((ItemViewHolder) holder, (SearchItem) item);
	}
	
	// Chosen once from the first non-empty list: longer lists get tighter rows
	public void updateTextSize(int count) {
		if (textSize < 0 && count != 0) {
			final int initSize = 14;
			final int maximumReduceSize = 8;
			final int start = 6;
			// For example, 6 items give 14; 10 give 14 - 2 = 12; 30 give (30 - 6) / 2 = 12, capped
			// at 8, so 6. Values run from 6 to 14.
			textSize = initSize - (count > start ?
				Math.min((count - start) / 2, maximumReduceSize) : 0);
		}
	}
	
	public void bindItem(ItemViewHolder holder, final SearchItem item) {
		super.bind(holder, item);
		final Context context = holder.getContext();
		final LinearLayout itemView = (LinearLayout) holder.itemView;
		final ImageView icon = (ImageView) itemView.getChildAt(0);
		final TextView title = (TextView) itemView.getChildAt(1);
		// A folder with an empty id is labelled with the root_folder string instead of its title.
		final String titleString = item.getFolder().getId().isEmpty()
			? context.getString(ResourceIds.root_folder)
			: item.getFolder().getTitle();
		title.setText(titleString);
		// textSize is used as vertical padding in dp, not as a font size: it pads the title above
		// and below and is added twice to the row's minimum height.
		final int py = ViewUtils.dpToPx(context, textSize);
		itemView.setMinimumHeight(ActivityUtils.getDimensionPixelSize(context, DimenRes.item_min_height) + py * 2);
		ViewCompat.setPaddingRelative(title, ViewUtils.dpToPx(context, 3), py, 0, py);
		// Indent is 3 dp plus 16 dp per depth level, with depth capped at 9, so at most 147 dp.
		ViewCompat.setPaddingRelative(itemView, ViewUtils.dpToPx(context, (3 + Math.min(9, item.getDepth()) * 16)), 0,
			ViewUtils.dpToPx(context, 16), 0);
		itemView.setSelected(item.isSelected());
		// Selected rows get a flat item_selected colour; other rows get the bg_item drawable.
		ViewUtils.setBackgroundDrawable(itemView, item.isSelected() ?
			new ColorDrawable(ActivityUtils.getColor(context, Colors.item_selected)) :
			ActivityUtils.getDrawable(context, DrawableRes.bg_item));
		final boolean isActive = item.isActive();
		icon.setImageDrawable(SkinDrawables.getDrawable(context,
			isActive ? DrawableRes.ic_expanded : DrawableRes.ic_collapsed,
			isActive ? ResourceIds.expanded : ResourceIds.collapsed));
		// The listener checks enabled when tapped, so updateEnabled takes effect at once, but
		// focus, accessibility and background change only when the row is rebound.
		icon.setOnClickListener(v -> {
			if (enabled) {
				listener.onQuery(item.getFolder().getId());
			}
		});
		icon.setFocusable(enabled);
		ViewCompat.setImportantForAccessibility(icon, enabled ? ImageView.IMPORTANT_FOR_ACCESSIBILITY_YES : ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO);
		// The description includes the folder title and is removed while disabled.
		icon.setContentDescription(enabled ?
			context.getString(isActive ? ResourceIds.desc_expanded : ResourceIds.desc_collapsed, titleString) : null);
		ViewUtils.setBackgroundDrawable(icon, enabled ? ActivityUtils.getDrawable(context, DrawableRes.bg_icon) : null);
	}
	
	@Override
	public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
		// The icon is 48 dp wide, fills the row height and has 13 dp side padding; the title, with
		// weight 1, takes the remaining width.
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		final ImageView icon = new ImageView(context);
		final int size = ViewUtils.dpToPx(context, 48);
		final int padding = ViewUtils.dpToPx(context, 13);
		icon.setPadding(padding, 0, padding, 0);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ColorUtils.getColor(context, ColorRes.text_primary)));
		linearLayout.addView(icon, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
		final TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(ColorUtils.getColor(context, ColorRes.text_primary));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(context));
		ViewStyles.setSingleLineFading(textView);
		ViewStyles.setRtlTextDirection(textView);
		TextViewUtils.applyDefaultTypeface(textView);
		linearLayout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return new ItemViewHolder(linearLayout);
	}
	
	/**
	 * Returns true only if the value changed, so the caller knows to rebind every row.
	 */
	public boolean updateEnabled(boolean enabled) {
		final boolean prev = this.enabled;
		this.enabled = enabled;
		return prev != enabled;
	}
	
	/**
	 * Receives the folder id of the row whose icon was tapped; the fragment passes
	 * viewModel::expandFolder.
	 */
	public interface QueryListener {
		void onQuery(String id);
	}
}
