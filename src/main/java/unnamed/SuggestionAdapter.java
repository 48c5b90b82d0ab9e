/*
 * Builds one-line text chips for stored password entries in the login dialog's horizontal list,
 * each showing the entry's username. Click wiring comes from ClickableAdapter through
 * bindListeners.
 */
package unnamed;

import builder.ViewBuilder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class SuggestionAdapter extends ClickableAdapter {
    public final LoginDialogFragment fragment;

    public SuggestionAdapter(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder buildViewHolder(Context context, ViewGroup parent) {
        // The chip wraps its text horizontally and fills the row's height, with a state-list
        // background.
        TextView view = (TextView) new ViewBuilder(new TextView(context),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setBackgroundDrawable(ThemeDrawables.createStateListBackground(context))
                .setPaddingHorizontalDp(1, 8)
                .applyTo(v -> {
                    TextView tv = (TextView) v;
                    ViewStyles.enableFadingEdge(tv);
                    TextViewUtils.setTextSizePx(tv, ThemeDrawables.getItemPadding(tv.getContext()));
                    tv.setGravity(Gravity.CENTER);
                    tv.setLines(1);
                    tv.setMaxLines(1);
                    tv.setTypeface(Typeface.DEFAULT);
                    tv.setTextColor(ThemeDrawables.getTextColor(context));
                    // Long usernames are capped at 120 dp on one line with a fading edge. The dp
                    // conversion uses fragment.requireContext() as its context.
                    tv.setMaxWidth(ViewUtils.dpToPx(fragment.requireContext(), 120.0F));
                    TextViewUtils.applyTypefaceStyle(tv);
                })
                .getView();
        BaseViewHolder viewHolder = new BaseViewHolder(view);
        return viewHolder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, Object item) {
        bindSuggestion((BaseViewHolder) viewHolder, (PassEntry) item);
    }

    public void bindSuggestion(BaseViewHolder viewHolder, PassEntry item) {
        // Listeners are bound first so that a click reports this item, which the dialog passes to
        // fillCredentials.
        super.bindListeners(viewHolder, item);
        TextView view = (TextView) viewHolder.itemView;
        view.setText(item.getUsername());
    }
}
