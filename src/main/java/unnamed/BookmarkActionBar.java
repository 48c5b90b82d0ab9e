/*
 * Two-row action bar with a single-line, centered title on top. Below it is a row holding an icon
 * and five text buttons, all of equal width and all using the one click listener passed in. The
 * caller tells the clicks apart by view id. setTitle keeps the confirm button in step with the
 * title, enabling it only when there is text.
 */
package unnamed;

import app.resources.ids.DimenRes;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import ui.ThemeDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public final class BookmarkActionBar extends BlurLayout {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView confirmView;

    public BookmarkActionBar(Context context, View.OnClickListener onClick) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setId(ResourceIds4.bar_title);
        int padding = ViewUtils.dpToPx(context, 16);
        int paddingVertical = ViewUtils.dpToPx(context, 4);
        titleView.setPadding(padding, paddingVertical, padding, paddingVertical);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The size is applied as raw pixels, so the value from ThemeDrawables.getItemPadding is
        // taken as a pixel size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getItemPadding(context));
        int textColor = ThemeDrawables.getErrorColor(context);
        titleView.setTextColor(textColor);
        // Text and hint share one color, so the empty-title hint looks the same as a real title.
        titleView.setHintTextColor(textColor);
        titleView.setHint(ResourceIds7.bar_title_hint);
        // A long press copies a non-empty title to the clipboard. It returns true either way, so a
        // long press on an empty title is consumed with no action.
        titleView.setOnLongClickListener(v -> {
            CharSequence title = titleView.getText();
            if (!title.toString().isEmpty()) {
                MessageUtils.copyToClipboard(context, title.toString(), ResourceIds7.bar_title_copied);
            }
            return true;
        });
        addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout bar = new LinearLayout(context);
        // The row's height comes from the bar_height dimension, not from its contents.
        addView(bar, LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(DimenRes.bar_height));

        iconView = new ImageView(context);
        iconView.setId(ResourceIds4.bar_icon);
        iconView.setImageResource(ResourceIds10.bar_icon_image);
        ViewStyles.setDefaultTint(iconView);
        int paddingIcon = ViewUtils.dpToPx(context, 12);
        iconView.setPadding(paddingIcon, paddingIcon, paddingIcon, paddingIcon);
        iconView.setContentDescription(context.getString(ResourceIds7.bar_icon_description));
        iconView.setBackgroundResource(ResourceIds10.item_background);
        iconView.setOnClickListener(onClick);
        // Width 0 with weight 1 shares the row evenly: six children on a 600 px row get 100 px
        // each.
        bar.addView(iconView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        addActionButton(bar, ResourceIds4.bar_action_primary, ResourceIds7.bar_action_primary_label, onClick);
        addActionButton(bar, ResourceIds4.bar_action_secondary, ResourceIds7.bar_action_secondary_label, onClick);

        // Only the confirm button is kept in a field, because setTitle changes it later.
        confirmView = addActionButton(bar, ResourceIds4.bar_action_confirm, ResourceIds7.bar_action_confirm_label, onClick);
        confirmView.setTextColor(ThemeDrawables.createCheckedColorStateList(context, ThemeDrawables.getTextColor(context)));

        addActionButton(bar, ResourceIds4.bar_action_extra, ResourceIds7.bar_action_extra_label, onClick);
        addActionButton(bar, ResourceIds4.bar_action_cancel, android.R.string.cancel, onClick);

        // This must come last, because setTitle uses confirmView. The initial null title leaves
        // confirm disabled and at half opacity.
        setTitle(null);
    }

    /**
     * Creates one equal-width text button with the default text color and item background, adds it
     * to parent, and returns it so the caller can style it further.
     */
    public final TextView addActionButton(LinearLayout parent, int id, int textRes, View.OnClickListener onClick) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(textRes);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ThemeDrawables.getTextColor(getContext()));
        view.setBackgroundResource(ResourceIds10.item_background);
        view.setOnClickListener(onClick);
        parent.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        confirmView.setEnabled(!TextUtils.isEmpty(title));
        confirmView.setAlpha(confirmView.isEnabled() ? 1.0f : 0.5f);
    }
}
