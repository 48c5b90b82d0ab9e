/*
 * A horizontal bar of clickable text items split by one Space: left items sit before the spacer,
 * right items after it. Each ActionItem gets its own TextView whose view id is the item id, so
 * updates, color refreshes and insert positions find the view with findViewById. With style 0 the
 * spacer takes the spare width and items wrap their text; with style 1 the items share the width
 * equally. Clicks go to whatever listener is set at click time, and onDraw paints a 2 px divider
 * along the top edge.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.ColorIds;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

/**
 * A horizontal action bar with support for left and right actions.
 * Provides customizable styling and priority-based positioning of action items.
 */
public class ActionBar extends LinearLayout {

    /**
     * Listener interface for handling action item click events.
     */
    public interface OnActionClickListener {
        /**
         * Receives the clicked TextView and the ActionItem it was bound to when added.
         */
        void onActionClick(View v, ActionItem item);
    }

    /**
     * Represents an individual action item that can be displayed in the ActionBar.
     * Contains properties like title, selection state, and visibility.
     */
    public static class ActionItem {
        /**
         * Set as the TextView's view id; findViewById with it must reach this item's view.
         */
        public final int id;
        /**
         * Compared with a strict <, so a new item goes before the first earlier-added item with a
         * greater priority, and ties keep their adding order.
         */
        public int priority;
        public String title;
        public boolean selected;
        public boolean highlighted;
        public boolean disabled;
        public boolean hidden;

        public ActionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public int getPriority() {
            return priority;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    // Space dividing left and right items
    public Space spacer;
    // Default style
    public int style = 0;
    /**
     * Created once in init and recolored on each draw.
     */
    public Paint dividerPaint;
    public OnActionClickListener actionListener;
    // Left and right action items list
    public List<ActionItem> leftItems;
    /**
     * Both lists are created on the first add and keep adding order, not screen order.
     */
    public List<ActionItem> rightItems;


    /**
     * Finds the view of an item
     *
     * @param id View ID of the item
     * @return TextView, or null if not found
     */
    public TextView findItemView(int id) {
        return findViewById(id);
    }

    /**
     * Sets up the paint, orientation and spacer
     */
    public final void init() {
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setOrientation(LinearLayout.HORIZONTAL);

        // Configure spacer
        spacer = new Space(getContext());
        // init runs from the constructor after the field initializer has set style to 0, so the
        // spacer always starts with weight 1 and takes the spare width.
        LayoutParams spacerParams = new LayoutParams(
                0, ResourceUtils.getDimensionPx(getContext(), DimenRes.barHeight));
        if (style == 0) {
            spacerParams.weight = 1.0f;
        }
        spacer.setLayoutParams(spacerParams);
        addView(spacer);

        // ViewGroups skip onDraw by default; without this call the top divider would never be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Add left ActionItem
     *
     * @param item ActionItem
     */
    public void addLeftItem(final ActionItem item) {
        if (item == null) return;

        if (leftItems == null) {
            leftItems = new ArrayList<>();
        }

        final TextView itemView = new TextView(getContext());
        bindItemView(itemView, item);

        // Example: adding priorities 5, 2 and 3 places 5 before the spacer and then 2 before 5.
        // Next, 3 goes before 5, the first earlier item greater than 3, so the row reads 2, 3, 5.
        int position = -1;
        for (ActionItem existingItem : leftItems) {
            if (item.getPriority() < existingItem.getPriority()) {
                position = existingItem.getId();
                break;
            }
        }
        // With no greater item, the view goes right before the spacer, after all other left items.
        final int positionInParent = indexOfChild(position == -1 ? spacer : findViewById(position));
        addView(itemView, positionInParent);
        leftItems.add(item);
    }

    public final void bindItemView(final TextView textView, final ActionItem item) {
        if (textView == null || item == null) return;

        // Style 1 gives each item width 0 and weight 1 so items split the row evenly; any other
        // style wraps the text.
        final boolean isWeight = style == 1;
        final LayoutParams list = new LayoutParams(
                isWeight ? 0 : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (isWeight) {
            list.weight = 1.0f;
        }
        textView.setLayoutParams(list);
        textView.setId(item.getId());
        textView.setBackgroundResource(UI.actionItemBackground);
        textView.setText(item.getTitle());
        // Mark disabled action
        textView.setEnabled(!item.isDisabled());
        // Mark toggled state
        textView.setSelected(item.isSelected());
        // Text color
        applyItemColor(textView, item);
        // Visibility
        textView.setVisibility(item.isHidden() ? GONE : VISIBLE);

        // Text configuration
        int padding = ViewUtils.dpToPx(getContext(), 16.0f);
        textView.setPadding(padding, 0, padding, 0);
        textView.setMinHeight(ViewUtils.dpToPx(getContext(), 48.0f));
        textView.setGravity(Gravity.CENTER);
        // Action listener
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActionListener(ActionBar.this) != null) {
                    getActionListener(ActionBar.this).onActionClick(v, item);
                }
            }
        });
        // Text style
        TextViewUtils.applyTypefaceStyle(textView);
    }

    public final void applyItemColor(final TextView textView, final ActionItem item) {
        // Color selection strategy
        final int themeColor = ColorUtils2.resolveColor(getContext(), ThemeAttrs.themeAttr13);
        // Text color
        final int textColor;
        if (item.isHighlighted()) {
            textColor = ThemeDrawables.getSurfaceColor(getContext());
        } else {
            textColor = ThemeDrawables.getForegroundColor(getContext());
        }
        final ColorStateList avoid = createTextColorStateList(themeColor, textColor);
        textView.setTextColor(avoid);
    }

    public final ColorStateList createTextColorStateList(final int color, final int textColor) {
        // ColorStateList takes the first matching state set: disabled, then enabled and selected,
        // then the empty set that matches everything else.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[0]
        };

        // Disabled state uses the color at half alpha
        final int[] color2 = new int[]{
                color & 0xFFFFFF | 0x80000000,
                textColor, color
        };

        // The disabled entry keeps the RGB of color and sets alpha to 0x80, so 0xFF336699 becomes
        // 0x80336699. The other two entries are textColor for selected and color otherwise.
        return new ColorStateList(states, color2);
    }

    /**
     * Refresh item colors
     */
    public void refreshItems() {
        // Only text colors are rebuilt; changes to title, enabled, selected or hidden go through
        // updateItem.
        if (leftItems != null) {
            for (ActionItem item : leftItems) {
                applyItemColor(findItemView(item.getId()), item);
            }
        }
        if (rightItems != null) {
            for (ActionItem item : rightItems) {
                applyItemColor(findItemView(item.getId()), item);
            }
        }
    }

    /**
     * Add right ActionItem
     *
     * @param item ActionItem
     */
    public void addRightItem(final ActionItem item) {
        if (item == null) return;

        if (rightItems == null) {
            rightItems = new ArrayList<>();
        }

        final TextView itemView = new TextView(getContext());
        bindItemView(itemView, item);

        // Same scan as addLeftItem; with no greater item the view goes last, after the right items
        // already there. For example, adding priorities 1 then 2 gives spacer, 1, 2.
        int position = -1;
        for (ActionItem existingItem : rightItems) {
            if (item.getPriority() < existingItem.getPriority()) {
                position = existingItem.getId();
                break;
            }
        }
        final int positionInParent;
        if (position == -1) {
            positionInParent = getChildCount();
        } else {
            positionInParent = indexOfChild(findViewById(position));
        }
        addView(itemView, positionInParent);
        rightItems.add(item);
    }

    /**
     * Update an item
     *
     * @param item Updated item
     */
    public void updateItem(final ActionItem item) {
        if (item == null) return;

        // An item whose view is not found is ignored, since updateItemView returns early on null.
        final TextView itemView = findViewById(item.getId());
        updateItemView(itemView, item);
    }

    /**
     * Update specified item
     *
     * @param items Updated items
     */
    public void updateItems(final ActionItem... items) {
        for (ActionItem item : items) {
            updateItem(item);
        }
    }

    public final void updateItemView(final TextView textView, final ActionItem item) {
        // Layout params and text color stay as they were, so a changed highlighted flag shows only
        // after refreshItems.
        if (textView == null || item == null) return;

        textView.setText(item.getTitle());
        textView.setEnabled(!item.isDisabled());
        textView.setSelected(item.isSelected());
        textView.setVisibility(item.isHidden() ? GONE : VISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is looked up on every draw; the strip is 2 px tall and spans the measured
        // width from the top-left corner.
        dividerPaint.setColor(ResourceUtils.getColor(getContext(), ColorIds.divider));
        dividerPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getMeasuredWidth(), 2, dividerPaint);
    }

    public void setOnActionClickListener(final OnActionClickListener listener) {
        this.actionListener = listener;
    }

    public void setStyle(final int style) {
        // Only 1 turns on equal widths; the loop below treats every other value like 0.
        if (style == this.style) return;
        final boolean additive = style == 1;

        this.style = style;
        // Reset spacer weight
        final LayoutParams spacerParams = (LayoutParams) spacer.getLayoutParams();
        // The loop below sets the spacer's final weight again, since the spacer is one of the
        // children.
        spacerParams.weight = 0.0f;
        // Traverse child elements
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);

            if (additive) {
                if (childView instanceof Space) {
                    final LayoutParams childParams = (LayoutParams) childView.getLayoutParams();
                    childParams.weight = 0.0f;
                } else {
                    // Width 0 plus weight 1 lets LinearLayout give each item an equal share, while
                    // the spacer's weight 0 leaves it no room.
                    childView.getLayoutParams().width = 0;
                    ((LayoutParams) childView.getLayoutParams()).weight = 1.0f;
                }
            } else {
                if (childView instanceof Space) {
                    final LayoutParams childParams = (LayoutParams) childView.getLayoutParams();
                    childParams.weight = 1.0f;
                } else {
                    final LayoutParams childParams = (LayoutParams) childView.getLayoutParams();
                    childParams.weight = 0.0f;
                    // Items go back to wrapping their text, and the spacer takes the rest.
                    childView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                }
            }
        }
    }

    /**
     * Static access used by the click listener built in bindItemView.
     */
    public static OnActionClickListener getActionListener(ActionBar bar) {
        return bar.actionListener;
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the spacer is the first child before any item is added.
        init();
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context) {
        this(context, (AttributeSet) null);
    }
}
