/*
 * Adapter that shows ChipModel items as single-line, centered TextView chips. onCreateViewHolder
 * builds each chip and tags it with viewId. bindTextItem finds the chip by that id, binds
 * listeners through the superclass, then sets the language label and the selected state.
 */
package unnamed;

import builder.ViewBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class TextChipAdapter extends ClickableAdapter {

    /**
     * Generated once when the class loads and shared by every chip, because each holder only looks
     * up its own single view.
     */
    public static final int viewId = ViewUtils.generateViewId();

    public TextChipAdapter() {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindTextItem((BaseViewHolder) holder, (ChipModel) item);
    }

    public void bindTextItem(@NonNull BaseViewHolder holder, ChipModel item) {
        super.bindListeners(holder, item);
        TextView button = (TextView) holder.findView(viewId);
        String language = item.getLanguage().getCode();
        // The language code "default" shows a localized resource label; any other code shows the
        // language's display name.
        if ("default".equals(language)) {
            button.setText(holder.getContext().getString(ResourceIds7.defaultLabel));
        } else {
            button.setText(item.getLanguage().getDisplayName());
        }
        // The selected flag is the state the state-list background and the color list from
        // onCreateViewHolder can respond to.
        button.setSelected(item.isSelected());
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        TextView button = new ViewBuilder(new TextView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setId(viewId)
                .setBackgroundDrawable(ThemeDrawables.createStateListBackground(context))
                .setPaddingHorizontalDp(1, 9)
                .applyTo(view -> {
                    TextView textView = (TextView) view;
                    TextViewUtils.setTextSizePx(textView, ThemeDrawables.getItemPadding(textView.getContext()));
                    textView.setGravity(Gravity.CENTER);
                    // A single line with an end ellipsis and a 96dp maximum width keeps long
                    // language names inside a one-line, truncated chip.
                    textView.setSingleLine();
                    textView.setLines(1);
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setMaxWidth(ViewUtils.dpToPx(textView.getContext(), 96.0F));
                    textView.setTextColor(ThemeDrawables.createCheckedColorStateList(context,
                            ThemeDrawables.getTextColor(context)));
                    TextViewUtils.applyTypefaceStyle(textView);
                })
                .getView();
        return new BaseViewHolder(button);
    }

}
