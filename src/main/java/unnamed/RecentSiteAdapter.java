/*
 * Binds tab entries into recycler rows that each show a title, a favicon and a close button.
 * bindItem does a full bind: it picks the title through a fallback chain, picks the favicon from
 * the tab or the shared bitmap cache, and wires the close and icon-touch handlers.
 * bindWithPayloads only restyles the title when payloads are present. The remove and icon-touch
 * listeners are public fields read when an event fires, so setting or clearing them affects rows
 * that are already bound.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;

public class RecentSiteAdapter extends ClickableAdapter {

	@Nullable
	public OnItemRemoveListener removeListener;
	@Nullable
	public OnIconTouchListener iconTouchListener;
	/**
	 * Built lazily on the first bind and then shared by every row, so its tint and bounds come
	 * from the context of that first bind.
	 */
	public Drawable placeholderIcon;

	public RecentSiteAdapter() {}

	public void setOnItemRemoveListener(@Nullable OnItemRemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public void setOnIconTouchListener(@Nullable OnIconTouchListener iconTouchListener) {
		this.iconTouchListener = iconTouchListener;
	}

	public interface OnItemRemoveListener {

		void onItemRemove(int position);
	}

	public interface OnIconTouchListener {

		void onIconTouch(RecyclerView.ViewHolder viewHolder);
	}

	/**
	 * Bold weight with the foreground color when the tab can go back, normal weight with the plain
	 * text color otherwise; full and payload binds both call this, so both paths style the title
	 * the same way.
	 */
	public final void applyTitleStyle(TextView textView, boolean canGoBack) {
		Context context = textView.getContext();
		Typeface typeface = TextViewUtils.getAppTypeface();
		if (canGoBack) {
			textView.setTypeface(typeface, Typeface.BOLD);
			textView.setTextColor(ThemeDrawables.getForegroundColor(context));
		} else {
			textView.setTypeface(typeface, Typeface.NORMAL);
			textView.setTextColor(ThemeDrawables.getTextColor(context));
		}
	}

	@Override
	public BaseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
		// Rows span the parent's width and take a fixed height from a dimension resource; the
		// holder wraps the anchor's view rather than the bare row.
		ActionRowView view = new ActionRowView(context);
		ViewBuilder anchor = new ViewBuilder(view, new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPx(context, DimenRes.rowHeight)));
		return new BaseViewHolder(anchor.getView());
	}

	@Override
	public void bindItem(RecyclerView.ViewHolder holder, Object item) {
		// The casts require the holder to come from onCreateViewHolder and the item to be a Tab;
		// any other type throws ClassCastException.
		bindItem((BaseViewHolder)holder, (Tab)item);
	}

	public void bindItem(final BaseViewHolder holder, final Tab tab) {
		// Base click handling is attached before the row-specific views are filled in.
		super.bindListeners(holder, tab);

		Context context = holder.itemView.getContext();
		ActionRowView view = (ActionRowView)holder.itemView;

		// Initialize placeholder icon if needed
		if (placeholderIcon == null) {
			Drawable raw = SkinDrawables.getDrawable(context, DrawableIds.faviconPlaceholder, ResourceIds.faviconPlaceholderText);
			placeholderIcon = ThemeColorUtils.tint(raw, ThemeColorUtils.getThemeColor(context, ThemeAttrs.faviconPlaceholderTint));
			int iconSize = ResourceUtils.getDimensionPx(context, DimenRes.faviconSize);
			placeholderIcon.setBounds(0, 0, iconSize, iconSize);
		}

		// Set title
		TextView textView = view.getTextView();
		// Title fallback order is the resolved title, then the raw URL, then a fixed string; for
		// example, a tab with an empty title and an empty URL shows the fallback string.
		String text = IntentUtils.resolveTitle(tab.getTitle(), tab.getUrl());
		if (TextUtils.isEmpty(text)) {
			text = tab.getUrl();
		}
		if (TextUtils.isEmpty(text)) {
			text = context.getString(ResourceIds.fallbackTitle);
		}
		textView.setText(text);
		applyTitleStyle(textView, tab.canGoBack());

		// Set favicon
		Bitmap favicon = tab.getFavicon();
		// A tab without its own bitmap falls back to the cache lookup by URL; if that is also
		// null, the placeholder is shown.
		if (favicon == null) {
			favicon = BitmapMemoryCache.getInstance().getBitmap(context, tab.getUrl());
		}
		FaviconUtils.setFavicon(view.getIconView(), favicon, placeholderIcon);

		// Set remove button
		view.getCloseView().setContentDescription(context.getString(ResourceIds.closeItemDescription, text));
		view.getCloseView().setOnClickListener(new ClickListener() {
			@Override
			public void onClick(View view) {
				// The value is read when the click happens, not at bind time, and the click is
				// dropped when it equals NO_POSITION or no remove listener is set.
				int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION && removeListener != null) {
					removeListener.onItemRemove(position);
				}
			}
		});

		// Notify the listener when the icon is pressed; the touch itself is not consumed.
		view.getIconView().setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Copying the field to a local ensures the null check and the call use the same
				// listener.
				OnIconTouchListener listener = iconTouchListener;
				if (listener != null) {
					listener.onIconTouch(holder);
				}
			}
			// Returning false leaves the touch unconsumed, so the icon's other touch handling
			// still runs.
			return false;
		});
	}

	@Override
	public void bindWithPayloads(RecyclerView.ViewHolder holder, Object item, List payloads) {
		bindWithPayloads((BaseViewHolder)holder, (Tab)item, payloads);
	}

	public void bindWithPayloads(BaseViewHolder holder, Tab tab, List payloads) {
		// An empty payload list means a full rebind; any non-empty list only refreshes the title
		// style, so other changes must be notified without payloads to be shown.
		if (payloads.isEmpty()) {
			bindItem(holder, tab);
		} else {
			applyTitleStyle(((ActionRowView)holder.itemView).getTextView(), tab.canGoBack());
		}
	}

}
