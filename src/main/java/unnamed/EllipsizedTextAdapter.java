/*
 * Shows MenuItem2 entries as centred cells with the icon above the title, at most two lines long,
 * ellipsized at the end. onCreateViewHolder sizes each cell to a fifth of the parent's width.
 * bindText fills the cell from the item, hides the item with id 22, and dims items that are
 * disabled.
 */
package unnamed;

import app.resources.ids.DimenRes;
import builder.ViewBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.valmeno.support.utils.DrawableUtils;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class EllipsizedTextAdapter extends ClickableAdapter {

    @Override
    public long getItemId(Object item) {
        return getId((MenuItem2) item);
    }

    public long getId(MenuItem2 item) {
        return item.getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindText((BaseViewHolder) holder, (MenuItem2) item);
    }

    public void bindText(BaseViewHolder holder, MenuItem2 item) {
        super.bindListeners(holder, item);
        // The item with id 22 is hidden with GONE, and the method returns before any text or icon
        // is set.
        if (item.getId() == 22) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // Holders are recycled, so a view hidden for id 22 must be made visible again here.
        holder.itemView.setVisibility(View.VISIBLE);

        final Context context = holder.itemView.getContext();
        TextView view = (TextView) holder.itemView;
        view.setText(item.getTitle());
        view.setContentDescription(item.getLabel());
        DrawableUtils.tint(item.getIcon(), ThemeDrawables.getDividerColor(context));

        view.setTextColor(ThemeDrawables.getTextColor(context));

        final int iconSize = ResourceUtils.getDimensionPixelSize(context, DimenRes.iconSize);
        // setCompoundDrawables draws the drawable at its own bounds, so the icon needs explicit
        // bounds to show at the intended size.
        item.getIcon().setBounds(0, 0, iconSize, iconSize);
        view.setCompoundDrawables(null, item.getIcon(), null, null);
        view.setEnabled(item.isEnabled());
        // Disabled items draw at 35% opacity and also ignore input.
        view.setAlpha(item.isEnabled() ? 1f : 0.35f);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final Context context, ViewGroup parent) {
        // Example: a parent measured at 1080 px gives 216 px cells. Before the parent's first
        // measure the width is 0, so 64 dp is used instead.
        int width = parent.getMeasuredWidth() / 5;
        if (width <= 0) {
            width = ViewUtils.dpToPx(context, 64.f);
        }

        TextView view = (TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setBackgroundDrawable(ResourceUtils.getDrawable(context, ResourceIds10.itemBackground))
                .setPaddingVertical(ViewUtils.dpToPx(context, 15.f))
                .setPaddingHorizontal(ViewUtils.dpToPx(context, 5.f))
                .applyTo(given -> {
                    TextView v = (TextView) given;
                    v.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 2.f));
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getInnerPadding(context));
                    v.setGravity(Gravity.CENTER);
                    // setLines(2) keeps every cell two lines tall so the icons line up.
                    // setMaxLines and the END ellipsize cut longer titles.
                    v.setLines(2);
                    v.setMaxLines(2);
                    v.setEllipsize(TextUtils.TruncateAt.END);
                    TextViewUtils.applyTypefaceStyle(v);
                })
                .getView();
        return new BaseViewHolder(view);
    }
}
