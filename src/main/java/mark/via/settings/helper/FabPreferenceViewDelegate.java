/*
 * Builds and binds one settings row: a title and summary on the left and a draggable FabView on
 * the right. createViewHolder lays the row out in a horizontal LinearLayout weighted 4:1.
 * bindViewHolder only resets the FabView found by a static id, so rebinding a recycled row clears
 * any drag in progress. The constructor's listener is passed to the FabView, which reports the
 * direction the user picks by dragging.
 */
package mark.via.settings.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ListItemView;

import app.resources.ids.ResourceIds;

import com.valmeno.support.utils.ViewUtils;

import adapter.BaseHeaderAdapter;

import ui.list.ItemViewHolder;

public final class FabPreferenceViewDelegate extends BaseHeaderAdapter {

    public final OnPositionListener listener;

    /**
     * Generated once per process and shared by every row, so bindFab can find the FabView in any
     * holder that createViewHolder made.
     */
    public static final int fabViewId = ViewUtils.generateId();

    public interface OnPositionListener {
        void onPosition(int position);
    }

    public FabPreferenceViewDelegate(OnPositionListener listener) {
        this.listener = listener;
    }

    @Override public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindFab((ItemViewHolder) holder, (Item) item);
    }

    public void bindFab(ItemViewHolder holder, Item item) {
        FabView fab = (FabView) holder.findView(fabViewId);
        fab.reset();
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListItemView titleView = new ListItemView(context);
        titleView.setBackground(null);
        // The item's side padding moves to the whole row, so the title and the fab rail share the
        // same insets; the title keeps only its vertical padding.
        layout.setPadding(titleView.getPaddingLeft(), 0, titleView.getPaddingRight(), 0);
        titleView.setPadding(0, titleView.getPaddingTop(), 0, titleView.getPaddingBottom());

        TextView textTitle = titleView.findViewById(ListItemView.titleId);
        textTitle.setText(ResourceIds.fabPreferenceTitle);
        textTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        TextView textSubtitle = titleView.findViewById(ListItemView.subtitleId);
        textSubtitle.setText(ResourceIds.fabPreferenceSummary);
        textSubtitle.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        // No line limit and no ellipsis, so the full summary wraps.
        textSubtitle.setMaxLines(Integer.MAX_VALUE);
        textSubtitle.setEllipsize(null);
        // -2 is WRAP_CONTENT. A width of 0 with weight 4 gives the title four fifths of the row,
        // and the rail gets the remaining fifth.
        layout.addView(titleView, new LinearLayout.LayoutParams(0, -2, 4));

        int size = ViewUtils.dpToPx(context, 36);
        int verticalPadding = ViewUtils.dpToPx(context, 16);

        FrameLayout fabRail = new FrameLayout(context);
        // A 36dp button with 16dp above and below makes the rail at least 68dp tall, which leaves
        // room for a vertical drag.
        fabRail.setMinimumHeight(size + verticalPadding * 2);
        layout.addView(fabRail, new LinearLayout.LayoutParams(0, -1, 1));

        FabView fab = new FabView(context, listener);
        fab.setId(fabViewId);
        fabRail.addView(fab, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        return new ItemViewHolder(layout);
    }

    /**
     * A single-value model for the row; bindViewHolder casts every item to it.
     */
    public enum Item {
        INSTANCE
    }
}
