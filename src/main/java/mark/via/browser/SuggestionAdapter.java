/*
 * Binds each Pass in the login dialog's horizontal suggestion row to a chip built in code. The
 * chip is a single-line, centered TextView with the theme's button background, and it shows the
 * pass username. The fragment is held only for its context, which converts the maximum chip width
 * to pixels.
 */
package mark.via.browser;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;

import app.adapter.ItemBinder;

import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;

import app.util.ViewStyles;

import ui.list.ItemViewHolder;

import app.pass.Pass;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class SuggestionAdapter extends ItemBinder {
    public final LoginDialogFragment fragment;

    public SuggestionAdapter(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindPass((ItemViewHolder) holder, (Pass) item);
    }

    public void bindPass(ItemViewHolder holder, Pass item) {
        // The base binding runs first; a pass with no username then shows an empty chip.
        super.bindItem(holder, item);
        ((TextView) holder.itemView).setText(item.getUsername());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Width wraps the text and height fills the row.
        TextView text = new ViewBuilder<TextView>(new TextView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)).background(ThemeDrawables.createButtonBackground(context)).padding(TypedValue.COMPLEX_UNIT_DIP, 8).apply(view -> {
            ViewStyles.setSingleLineFading(view);
            // The text size in pixels is taken from the theme's corner radius value.
            TextViewUtils.setTextSizePx(view, ThemeDrawables.getCornerRadiusPx(view.getContext()));
            view.setGravity(Gravity.CENTER);
            view.setLines(1);
            view.setMaxLines(1);
            view.setTypeface(Typeface.DEFAULT);
            view.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
            // Caps the chip at 120 dp; longer usernames fade at the edge instead of widening the
            // row.
            view.setMaxWidth(ViewUtils.dpToPx(this.fragment.requireContext(), 120.0f));
            TextViewUtils.applyDefaultTypeface(view);
        }).build();
        return new ItemViewHolder(text);
    }
}
