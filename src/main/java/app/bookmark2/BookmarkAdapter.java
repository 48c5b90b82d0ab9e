/*
 * Binds bookmark rows into recycled list item views, turning each BookmarkData into a title, an
 * icon, an optional subtitle, a selection checkbox and an options view. A full bind goes through
 * bindBookmark. A partial update arrives as a payload list that refreshes only the checkbox (a
 * Boolean) or the subtitle (an Integer). The public fields hold state shared by every row: lazily
 * loaded icons, the display mode, the options and selection flags, the predicate that decides
 * which positions are checked, and the listener told about presses. The setters only store values,
 * so rows that are already bound change only when they are bound again.
 */
package app.bookmark2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks2.UrlExtractor;
import app.bookmarks2.UrlHelper;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.PluralsRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.util.BitmapCache;
import app.util.FaviconUtils;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.StringUtils;

import java.util.List;

import app.adapter.ItemBinder;

import ui.TextViewUtils;
import ui.list.ItemViewHolder;

public class BookmarkAdapter extends ItemBinder
{
    /**
     * Asked with a row's adapter position during a full bind; true ticks that row's checkbox.
     */
    public interface PositionPredicate
    {

        boolean test(int position);
    }

    /**
     * Receives the holder of the row whose icon or options view got a press (ACTION_DOWN).
     */
    public static interface TouchListener
    {

        public abstract void onItemTouched(RecyclerView.ViewHolder holder);
    }


    /**
     * Loaded and tinted on first use, then reused by every later row of the same kind.
     */
    public Drawable folderDrawable;
    public Drawable itemDrawable;
    /**
     * Mode 1 shows subtitles for mutable entries; any other value hides them.
     */
    public int displayMode;
    public boolean showOptions;
    public PositionPredicate selectionPredicate;
    public boolean selectionMode;
    public TouchListener touchListener;

    public BookmarkAdapter()
    {
        folderDrawable = null;
        itemDrawable = null;
        displayMode = 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindBookmark((ItemViewHolder)holder, (BookmarkData)item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item, List payloads) {
        bindPayloads((ItemViewHolder)holder, (BookmarkData)item, payloads);
    }

    public int getDisplayMode()
    {
        return displayMode;
    }

    public void bindBookmark(ItemViewHolder holder, final BookmarkData bookmarkData)
    {
        super.bindItem(holder, bookmarkData);
        Context ctx = holder.getContext();

        // Путь или заголовок
        String path = bookmarkData.getTitle();
        // Caps very long titles at 256 before display; the capped text also feeds the folder
        // content description.
        path = StringUtils.ellipsizeString(path, 256);
        holder.setText(IdRes.title, path);

        // Immutable entries never show selection controls, even in selection mode.
        boolean showSelection = selectionMode && !bookmarkData.isImmutable();
        holder.setVisible(IdRes.options, showSelection);

        ImageView imageView = (ImageView) holder.findView(IdRes.icon);
        if (bookmarkData.getBookmarkFolder() != null)
        {
            // Only the first folder row loads the skin drawable and tints it with the resolved
            // iconTint color; later folder rows reuse the cached instance.
            if (folderDrawable == null)
            {
                Drawable baseDrawable = SkinDrawables.getDrawable(ctx, DrawableRes.folder, ResourceIds.folderIcon);
                folderDrawable = baseDrawable;
                DrawableUtils.tint(baseDrawable, ColorUtils.resolveColor(ctx, ColorRes.iconTint));
            }
            imageView.setImageDrawable(folderDrawable);

            // The folder description is formatted around the title. Item rows reset it to null, so
            // a recycled view that last showed a folder does not keep the folder text.
            String description = ctx.getString(ResourceIds.folderDescription, path);
            holder.setContentDescription(IdRes.title, description);
        }
        else if (bookmarkData.getBookmarkItem() != null)
        {
            // The favicon is looked up by the URL (BitmapCache keys it by host). Without one, the shared tinted
            // bookmark icon is shown.
            String url = bookmarkData.getBookmarkItem().getUrl();
            Bitmap bitmap = BitmapCache.getInstance().getFavicon(ctx, url);

            // When the cache has no favicon for this URL, the shared bookmark icon is shown,
            // loaded and tinted once in the same way as the folder icon.
            if (bitmap != null)
                FaviconUtils.setFavicon(imageView, bitmap, null);
            else {
                if (itemDrawable == null)
                {
                    Drawable icon = SkinDrawables.getDrawable(ctx, DrawableRes.bookmark, ResourceIds.bookmarkIcon);
                    itemDrawable = icon;
                    DrawableUtils.tint(icon, ColorUtils.resolveColor(ctx, ColorRes.iconTint));
                }
                imageView.setImageDrawable(itemDrawable);
            }
            holder.setContentDescription(IdRes.title, null);
        }

        bindSubtitle(holder, bookmarkData, displayMode);

        // With no predicate set, every row binds unchecked.
        boolean isChecked = selectionPredicate != null && selectionPredicate.test(holder.getAdapterPosition());
        CheckBox checkBox = (CheckBox) holder.findView(IdRes.checkbox);

        // The checkbox only mirrors selection state and takes no clicks or focus of its own; it is
        // hidden unless selection is showing for this row.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setVisibility(showSelection ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isChecked);

        // The listener field is read at touch time, so a listener set after binding still takes
        // effect. Returning true consumes every event, so the icon's own touch handling never
        // runs.
        imageView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (touchListener != null) {
                    touchListener.onItemTouched(holder);
                }
            }
            return true;
        });

        View options = holder.findView(IdRes.options);
        // This setting follows the earlier setVisible call on the same view, so it wins: options
        // show only for mutable entries while showOptions is true.
        options.setVisibility(bookmarkData.isImmutable() || !showOptions ? View.GONE : View.VISIBLE);

        options.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (touchListener != null) {
                    touchListener.onItemTouched(holder);
                }
            }
            return true;
        });
    }

    public void bindPayloads(ItemViewHolder holder, BookmarkData bookmarkData, List payloads)
    {
        // An empty payload list means a full rebind. Otherwise, for example, a payload list [true,
        // 1] ticks the checkbox and binds the subtitle in mode 1, and payload types other than
        // these two are ignored.
        if (payloads.isEmpty())
            bindBookmark(holder, bookmarkData);
        else
            for (Object payload : payloads) {
                if (payload instanceof Boolean) {
                    boolean isSelected = (Boolean) payload;
                    ((CheckBox) holder.findView(IdRes.checkbox)).setChecked(isSelected);
                } else if (payload instanceof Integer) {
                    int displayMode = (Integer) payload;
                    // The mode comes from the payload, not from the displayMode field.
                    bindSubtitle(holder, bookmarkData, displayMode);
                }
            }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup viewGroup)
    {
        // The view is not attached here (attachToRoot is false), because RecyclerView attaches it.
        // Typefaces are applied once per created view rather than on every bind.
        View view = LayoutInflater.from(context).inflate(LayoutRes.bookmarkItem, viewGroup, false);
        TextViewUtils.applyDefaultTypeface((TextView) view.findViewById(IdRes.title));
        TextViewUtils.applyDefaultTypeface((TextView) view.findViewById(IdRes.subtitle));
        return new ItemViewHolder(view);
    }

    /**
     * Only stores the mode; a row's subtitle changes on its next full bind or through an Integer
     * payload.
     */
    public void setDisplayMode(int newMode) {
        if (newMode == displayMode) {
            return;
        }

        displayMode = newMode;
    }

    public void setTouchListener(TouchListener listener)
    {
        touchListener = listener;
    }

    public void setSelectionPredicate(PositionPredicate predicate)
    {
        selectionPredicate = predicate;
    }

    public void setSelectionMode(boolean result)
    {
        if (selectionMode == result)
            return;
        selectionMode = result;
    }

    public void setShowOptions(boolean result)
    {
        if (showOptions == result)
            return;
        showOptions = result;
    }

    /**
     * A folder's subtitle is a plural item count taken from its position value, so position 3
     * picks the quantity string for 3. An item's subtitle is its truncated URL. If the entry has
     * neither a folder nor an item, the subtitle is made visible but its text is left unchanged.
     */
    public final void bindSubtitle(ItemViewHolder itemViewHolder, BookmarkData bookmarkData, int displayMode)
    {
        boolean shouldShowSubtitle = false;
        if (!bookmarkData.isImmutable() && displayMode == 1)
        {
            shouldShowSubtitle = true;
        }

        itemViewHolder.setVisible(IdRes.subtitle, shouldShowSubtitle);
        if (shouldShowSubtitle)
        {
            if (bookmarkData.getBookmarkFolder() != null)
            {
                String quantityString = itemViewHolder.getContext().getResources().getQuantityString(PluralsRes.itemCount, bookmarkData.getPosition(), Integer.valueOf(bookmarkData.getPosition()));
                itemViewHolder.setText(IdRes.subtitle, quantityString);
                return;
            }
            if (bookmarkData.getBookmarkItem() != null)
                itemViewHolder.setText(IdRes.subtitle, UrlExtractor.INSTANCE.truncateUrl(bookmarkData.getBookmarkItem().getUrl()));
        }
    }
}
