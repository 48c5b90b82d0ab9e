/*
 * Renders TextHolder rows as full-width, centered header TextViews. create builds and styles the
 * view once per holder, and bind fills in the text and sets the vertical padding.
 */
package unnamed;

import app.resources.ids.DimenRes;
import builder.ViewBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class HeaderTextAdapter extends ViewBinder {


    @Override
    public void bind(RecyclerView.ViewHolder holder, Object value) {
        bindText((BaseViewHolder) holder, (TextHolder)value);
    }

    public void bindText(BaseViewHolder holder, TextHolder text)
    {
        TextView view = (TextView) holder.itemView;
        view.setText(text.getValue());
        int padding;
        // Empty text gets no top or bottom padding, so the header nearly collapses; otherwise both
        // are 16dp, and start and end padding are kept.
        if(TextUtils.isEmpty(text.getValue())) {
            padding = 0;
        } else {
            padding = ViewUtils.dpToPx(view.getContext(), 16.0f);
        }
        view.setPaddingRelative(view.getPaddingStart(), padding,
                view.getPaddingEnd(), padding);
    }

    @Override
    public BaseViewHolder create(final Context context, ViewGroup viewGroup) {
        // Width matches the parent and height wraps the content; the 16dp padding set here has its
        // vertical part overwritten on bind.
        TextView create = (TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(-1,
                -2)).padding(ViewUtils.dpToPx(context, 16.0f))
                .apply(new ViewBuilder.ViewConsumer(){
                    @Override
                    public void accept(Object target)
                    {
                        styleText((TextView) target);
                    }

                    public void styleText(TextView textView)
                    {
                        // Color comes from a theme attribute and size from a dimension resource,
                        // so both follow the current theme and resources.
                        textView.setTextColor(ColorUtils2.getColor(context,
                                ThemeAttrs.themeAttr14));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                ResourceUtils.getDimension(context, DimenRes.headerTextSize));
                        textView.setGravity(17);
                        TextViewUtils.applyTypefaceStyle(textView);
                    }
                }).get();
        return new BaseViewHolder(create);
    }
}
