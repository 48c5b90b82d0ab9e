/*
 * Builds and binds the rows of the per-host rule list: each ScriptMeta becomes a CheckableItemView
 * that shows the rule name and a checkbox for its enabled state. Checkbox changes go through the
 * owning SiteScriptsFragment's view model, which updates the rule object and stores its flag. Row
 * clicks are wired by the fragment itself.
 */
package app.ralrevik;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import adapter.ItemCallbacks;

import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;

import ui.list.ItemViewHolder;

import app.list.CheckableItemView;

import ui.ThemeDrawables;

import app.script2.ScriptMeta;

import app.util.ViewStyles;

public class ScriptAdapter extends ItemCallbacks<ScriptMeta> {
    private final SiteScriptsFragment fragment;

    public ScriptAdapter(SiteScriptsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View createView(android.view.ViewGroup parent) {
        CheckableItemView view = new CheckableItemView(parent.getContext());
        return new ViewBuilder(view, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).padding(TypedValue.COMPLEX_UNIT_DIP, 16).apply(v -> {
            CheckableItemView item = (CheckableItemView) v;
            TextView title = item.findViewById(CheckableItemView.titleId);
            // COMPLEX_UNIT_PX makes the theme's title size count as raw pixels, with no further
            // scaling.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(fragment.requireContext()));
            ViewStyles.setSingleLineFading(title);
            View subtitle = item.findViewById(CheckableItemView.subtitleId);
            // The subtitle is hidden once here and bind never sets it, so rows show only the
            // title.
            subtitle.setVisibility(View.GONE);
            CheckBox checkbox = item.findViewById(CheckableItemView.checkboxId);
            checkbox.setClickable(true);
            checkbox.setFocusable(true);
            // Enlarges the checkbox's hit area by dpToPx of 24 dp on each use of this layout.
            ViewUtils.expandTouchArea(checkbox, ViewUtils.dpToPx(fragment.requireContext(), 24.0f));
        }).build();
    }

    @Override
    public void bind(ItemViewHolder holder, ScriptMeta rule, int position) {
        CheckableItemView itemView = (CheckableItemView) holder.itemView;
        holder.setText(CheckableItemView.titleId, rule.getName());
        CheckBox checkbox = (CheckBox) itemView.findViewById(CheckableItemView.checkboxId);
        // Detach the listener so that rebinding the checked state does not write back.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(rule.isEnabled());
        // The view model is looked up when the box is toggled, not at bind time, and the lambda
        // captures this row's ScriptMeta.
        checkbox.setOnCheckedChangeListener((button, isChecked) -> SiteScriptsFragment.getViewModel(fragment).setRuleEnabled(rule, isChecked));
    }
}
