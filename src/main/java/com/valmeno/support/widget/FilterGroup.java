/*
 * Fills a horizontal RadioGroup with one RadioButton per Filter, each styled as a padded, themed
 * button with no radio circle. setFilters replaces the buttons and keeps the filters list in the
 * same order as the child views. Each button takes its filter's id, so the group's checked id is
 * the filter's id.
 */
package com.valmeno.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.resources.ids.DimenRes;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;
import ui.TextViewUtils;
import ui.ThemeDrawables;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup extends RadioGroup {

    /**
     * Runs parallel to the child views: index i holds the filter whose button is child i.
     */
    public final List<Filter> filters = new ArrayList<Filter>();

    public FilterGroup(Context context) {
        this(context, null);
    }

    public FilterGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public final void initListeners() {
        setOrientation(HORIZONTAL);

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked changes are not reported to any listener.
            }
        });
    }

    public final void styleButton(RadioButton btn, Filter filter) {
        if (btn == null || filter == null) {
            return;
        }

        // RadioGroup tracks the checked button by view id, so filter ids should be distinct.
        btn.setId(filter.getId());
        btn.setText(filter.getText());
        // The dimension is already in pixels, which is why COMPLEX_UNIT_PX is used instead of sp
        // scaling.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(getContext(), DimenRes.filterTextSize));
        btn.setSingleLine(true);
        btn.setMaxLines(1);
        btn.setTextColor(ThemeDrawables.createColorStateList(getContext(), ThemeDrawables
                .getAccentColor(getContext())));

        // With the radio circle removed, the checked state can show only through the background
        // and the text color state list.
        btn.setButtonDrawable(null);
        int padding = ViewUtils.dpToPx(getContext(), 8.0F);
        btn.setPadding(padding, 0, padding, 0);
        btn.setMinWidth(ViewUtils.dpToPx(getContext(), 48.0F));
        btn.setMinHeight(ViewUtils.dpToPx(getContext(), 28.0F));
        btn.setGravity(Gravity.CENTER);

        // Each button gets its own params with a 4 dp margin on every side, so neighbouring
        // buttons end up 8 dp apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ViewUtils.dpToPx(getContext(), 4.0F);
        params.rightMargin = ViewUtils.dpToPx(getContext(), 4.0F);
        params.topMargin = ViewUtils.dpToPx(getContext(), 4.0F);
        params.bottomMargin = ViewUtils.dpToPx(getContext(), 4.0F);

        btn.setLayoutParams(params);

        ViewUtils.setBackgroundDrawable(
                btn
                , ThemeDrawables.createButtonBackground(getContext()));

        TextViewUtils.applyDefaultTypeface(btn);
    }

    public void setFilters(List<Filter> filterList) {
        // Clearing both the list and the views keeps them in step; when the list is already empty,
        // nothing is removed.
        if (filters.size() > 0) {
            filters.clear();
            removeAllViews();
        }

        for (Filter aFilterList : filterList) {
            // A null entry ends the loop, so the filters after it get no button.
            if (aFilterList == null) {
                break;
            }

            RadioButton radioButton = new RadioButton(getContext());
            styleButton(radioButton, aFilterList);
            addView(radioButton);
            filters.add(aFilterList);
        }

    }

    public void setOnFilterCheckListener(FilterCheckListener checkListener) {
        // The listener is not kept.
    }


    public interface FilterCheckListener {
    }

    /**
     * An immutable id and label pair; the id becomes the button's view id.
     */
    public static class Filter {
        public final int id;
        public final String text;

        public Filter(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

}
