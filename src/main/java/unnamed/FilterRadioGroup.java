/*
 * Horizontal radio group that turns a list of FilterItem entries into styled RadioButtons, one per
 * item, and keeps the items in the filters list in the same order as the child views. Each
 * button's view id is its item's id, so the group's checked id identifies the chosen filter.
 * Checked changes go through getCheckListener.
 */
package unnamed;

import app.resources.ids.DimenRes;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class FilterRadioGroup extends RadioGroup {

    /**
     * Plain value holder. Its id becomes a view id, so it should be unique within one group.
     */
    public static class FilterItem {

        public final String label;
        public final int id;

        public FilterItem(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    public interface OnFilterCheckListener {

    }

    /**
     * Mirrors the child buttons one for one, because setFilters clears and refills both together.
     */
    public final List filters = new ArrayList();
    public FilterRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListeners();
    }

    public FilterRadioGroup(Context context) {
        this(context, null);
    }

    public final void initListeners() {
        // This is set before any buttons exist, so they are laid out in a single row.
        setOrientation(LinearLayout.HORIZONTAL);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FilterRadioGroup.getCheckListener(FilterRadioGroup.this);
            }
        });
    }

    public final void styleButton(RadioButton button, FilterItem item) {
        // Does nothing when either argument is null.
        if (button != null && item != null) {
            // RadioGroup reports this id when the button is checked, which ties a checked button
            // back to its FilterItem.
            button.setId(item.getId());
            button.setText(item.getLabel());
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(this.getContext(), DimenRes.filterTextSize));
            button.setSingleLine(true);
            button.setMaxLines(1);
            button.setTextColor(ThemeDrawables.getCheckedTextColor(getContext(), ThemeDrawables.getAccentColor(getContext())));
            // With the button drawable removed, only the text colour and the background show the
            // checked state.
            button.setButtonDrawable(null);

            // Sizes are given in dp and converted to pixels for the current display: 8dp
            // horizontal padding, a minimum of 48 by 28dp, and a 4dp margin on every side.
            int paddingPx = ViewUtils.dpToPx(getContext(), 8.0F);
            button.setPadding(paddingPx, 0, paddingPx, 0);
            int width = ViewUtils.dpToPx(getContext(), 48.0F);
            button.setMinWidth(width);
            int height = ViewUtils.dpToPx(getContext(), 28.0F);
            button.setMinHeight(height);
            button.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = ViewUtils.dpToPx(getContext(), 4.0F);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            button.setLayoutParams(layoutParams);
            // The checked background and the accent-based text colour both come from
            // ThemeDrawables for the current context.
            Drawable rippleDrawable = ThemeDrawables.getCheckedBackground(getContext());
            ViewUtils.setBackgroundCompat(button, rippleDrawable);
            TextViewUtils.applyStyle(button);
        }
    }

    public void setOnFilterCheckListener(OnFilterCheckListener listener) {

    }

    /**
     * Replaces the current filters. Old items and buttons are removed only when there were any,
     * and then a button is built, styled and added for each new item in order. A null list throws
     * on iterator(). A null entry ends the loop, so it and every later entry are dropped: [a,
     * null, b] yields just a.
     */
    public void setFilters(List<FilterItem> filters) {
        if (this.filters.size() > 0) {
            this.filters.clear();
            this.removeAllViews();
        }
        Iterator iterator = filters.iterator();

        while(iterator.hasNext()) {
            FilterItem filter = (FilterItem)iterator.next();
            if (filter == null) {
                break;
            }

            RadioButton filterButton = new RadioButton(getContext());
            styleButton(filterButton, filter);
            this.addView(filterButton);
            // The item is added right after its view, so list index and child index stay equal.
            this.filters.add(filter);
        }

    }

    public static OnFilterCheckListener getCheckListener(FilterRadioGroup group) {
        return null;
    }
}
