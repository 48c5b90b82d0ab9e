/*
 * Binds FileItem entries into IconTextRow rows for a RecyclerView. createHolder builds a
 * full-width, wrap-height row. bindHolder casts the holder and item, attaches the inherited
 * listeners, shows the shortened URL as the title, hides the subtitle and sets the item
 * background.
 */
package unnamed;

import app.bookmarks2.UrlExtractor;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.valmeno.support.utils.ViewUtils;

public class TextItemViewBinder extends ClickableAdapter {

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((ItemViewHolder) holder, (FileItem) item);
    }

    public void bindItem(ItemViewHolder vh, FileItem item) {
        super.bindListeners(vh, item);

        // Set title
        TextView title = (TextView) vh.findView(IconTextRow.titleId);
        title.setText(UrlExtractor.INSTANCE.truncateUrl(item.getUrl()));
        // Disabled items are drawn at half opacity.
        title.setAlpha(item.isEnabled() ? 1.0f : 0.5f);

        // Hide subtitle
        vh.setVisible(IconTextRow.subtitleId, false);

        ViewUtils.setBackgroundCompat(vh.a, ResourceUtils.resolveResId(vh.getContext(), BackgroundResources.itemBackground));
    }

    @Override
    public ItemViewHolder createHolder(Context context, ViewGroup parent) {
        IconTextRow row = new IconTextRow(context);
        // -1 and -2 are MATCH_PARENT for the width and WRAP_CONTENT for the height.
        row.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        return new ItemViewHolder(row);
    }
}
