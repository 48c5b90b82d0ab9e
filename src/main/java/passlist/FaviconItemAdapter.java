/*
 * Binds Pass items into text rows that show the username with a favicon at the start side. The
 * favicon file comes from FaviconUtils.getFaviconPath applied to the pass name, which hashes the
 * name's host into the favicons directory. Rows with no such file share one lazily built, tinted
 * placeholder.
 */
package passlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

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

public class FaviconItemAdapter extends ItemBinder {

    public Drawable placeholderIcon;

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item) {
        // Every item given to this binder must be a Pass, otherwise the cast throws.
        bindPass((ItemViewHolder) holder, (Pass) item);
    }

    public void bindPass(ItemViewHolder holder, Pass data) {
        super.bindItem(holder, data);
        Context context = holder.getContext();
        DrawableTextView textView = holder.itemView.findViewById(ItemLayout.textId);

        textView.setText(data.getUsername());

        Drawable leftDrawable;
        // The name is treated as a URL: a null or empty name, or one with an empty host, gives a
        // null path and so the placeholder.
        String path = FaviconUtils.getFaviconPath(context, data.getName());
        if (path != null && !path.isEmpty() && new File(path).exists()) {
            // If the file cannot be decoded, createFromPath returns null, applyTint passes the
            // null through, and the row shows no icon.
            Drawable drawable = Drawable.createFromPath(path);
            leftDrawable = FaviconUtils.applyTint(drawable);
        } else {
            // The placeholder is built once, on the first row that needs it, and the same instance
            // is then reused for every later row that lacks a favicon.
            if (placeholderIcon == null) {
                placeholderIcon = ColorUtils.tint(
                        SkinDrawables.getCachedDrawable(context, DrawableRes.ic_default_favicon, ResourceIds.default_favicon_name),
                        ColorUtils.getColor(context, ColorRes.icon_tint));
                int size = ActivityUtils.getDimensionPixelSize(context, DimenRes.icon_size);
                placeholderIcon.setBounds(0, 0, size, size);
            }
            leftDrawable = placeholderIcon;
        }
        // Relative placement puts the icon on the left in left-to-right layouts and on the right
        // in right-to-left ones.
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, leftDrawable, null, null, null);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = ItemLayout.textItem().inflate(parent);
        DrawableTextView textView = view.findViewById(ItemLayout.textId);
        // For example, on a screen with density 2.0 this gives 32 px horizontal and 24 px vertical
        // padding.
        int padding = ViewUtils.dpToPx(context, 16);
        int paddingVertical = ViewUtils.dpToPx(context, 12);
        textView.setPadding(padding, paddingVertical, padding, paddingVertical);
        textView.setDrawableTint(Color.TRANSPARENT);
        return new ItemViewHolder(view);
    }
}
