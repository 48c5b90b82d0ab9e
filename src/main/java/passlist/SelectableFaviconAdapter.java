/*
 * Binds Pass items into checkable rows: the username as text, a favicon found from the pass name
 * or a placeholder, and a checkbox shown only while the selection tracker is in selection mode.
 * Unlike the plain favicon binder, the placeholder is cached untinted and the tint colour is read
 * and applied on each bind. Selection state is read from the tracker by adapter position.
 */
package passlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.pass.Pass;
import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.FaviconUtils;

import app.adapter.ItemBinder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DrawableTextView;

import java.io.File;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;
import ui.list.SelectionManager;

public class SelectableFaviconAdapter extends ItemBinder {

    public Drawable placeholderIcon;
    /**
     * Null means selection is never shown, and every row's checkbox is hidden.
     */
    public SelectionManager selectionTracker = null;

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item) {
        // Each item must be a Pass, or the cast throws.
        bindPass((ItemViewHolder) holder, (Pass) item);
    }

    public void bindPass(ItemViewHolder holder, Pass data) {
        super.bindItem(holder, data);

        Context context = holder.getContext();
        DrawableTextView textView = holder.itemView.findViewById(ItemLayout.textId);
        textView.setText(data.getUsername());
        Drawable leftDrawable;
        // A null or hostless name yields no path, and the row falls back to the placeholder.
        String path = FaviconUtils.getFaviconPath(context, data.getName());
        if (path != null && !path.isEmpty() && new File(path).exists()) {
            Drawable drawable = Drawable.createFromPath(path);
            leftDrawable = FaviconUtils.applyTint(drawable);
        } else {
            if (placeholderIcon == null) {
                // Cached on the first miss and bounded to icon_size; later misses reuse this
                // drawable.
                placeholderIcon = SkinDrawables.getCachedDrawable(context, DrawableRes.ic_default_favicon, ResourceIds.default_favicon_name);
                int size = ActivityUtils.getDimensionPixelSize(context, DimenRes.icon_size);
                placeholderIcon.setBounds(0, 0, size, size);
            }
            // The colour is read again on every bind, so the placeholder follows the current
            // icon_tint value.
            int tintColor = ColorUtils.getColor(context, ColorRes.icon_tint);
            leftDrawable = ColorUtils.tint(placeholderIcon, tintColor);
        }
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, leftDrawable, null, null, null);

        CheckBox checkBox = holder.findView(ItemLayout.checkBoxId);
        SelectionManager selectionTracker = this.selectionTracker;
        if (selectionTracker != null && selectionTracker.isSelectionMode()) {
            // Selection is looked up by the holder's adapter position, so the tracker must key its
            // selections by position in this adapter.
            checkBox.setChecked(this.selectionTracker.isSelected(holder.getAdapterPosition()));
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so outside selection mode the checkbox takes no space.
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = ItemLayout.checkableItem().inflate(parent);
        DrawableTextView textView = view.findViewById(ItemLayout.textId);
        int padding = ViewUtils.dpToPx(context, 16);
        int paddingVertical = ViewUtils.dpToPx(context, 12);
        textView.setPadding(padding, paddingVertical, padding, paddingVertical);
        textView.setDrawableTint(Color.TRANSPARENT);

        CheckBox checkbox = view.findViewById(ItemLayout.checkBoxId);
        // With the checkbox neither clickable nor focusable, taps reach the row, and the box only
        // changes when the row is bound again.
        checkbox.setClickable(false);
        checkbox.setFocusable(false);
        return new ItemViewHolder(view);
    }

    /**
     * A new tracker takes effect only when rows are next bound.
     */
    public void setSelectionTracker(SelectionManager tracker) {
        this.selectionTracker = tracker;
    }
}
