package app.ui3;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import app.adapter.ItemBinder;
import app.resources.ids.ColorRes;
import app.resources.ids.StyleIds;
import app.util.ViewStyles;

import builder.ViewBuilder;

import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

import unnamed.SteppedRangeItem;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The slider row of a stepped value (the global font size): its title and value, a sample text
 * drawn at the value in percent, and a seek bar with one position per step. The value is reported
 * when a drag ends.
 */
public class SliderItemAdapter extends ItemBinder<SteppedRangeItem, ItemViewHolder> {

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }

    public static final int titleId = ViewUtils.generateId();
    public static final int sampleId = ViewUtils.generateId();
    public static final int seekBarId = ViewUtils.generateId();

    public OnValueChangeListener valueListener;

    public void setOnValueChange(OnValueChangeListener listener) {
        this.valueListener = listener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, SteppedRangeItem item) {
        TextView title = (TextView) holder.findView(titleId);
        TextView sample = (TextView) holder.findView(sampleId);
        SeekBar seekBar = (SeekBar) holder.findView(seekBarId);
        sample.setText(item.getLabel());
        // A recycled bar's old listener must not see the new max and progress.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(item.getMaxStep());
        seekBar.setProgress(item.getCurrentStep());
        showValue(title, sample, item, item.getCurrentStep());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showValue(title, sample, item, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                item.current = item.getMin() + bar.getProgress() * item.getStep();
                if (valueListener != null) {
                    valueListener.onValueChange(item.current);
                }
            }
        });
    }

    /** The title shows the value through the item's format; the sample is sized at that percent. */
    public void showValue(TextView title, TextView sample, SteppedRangeItem item, int progress) {
        int value = item.getMin() + progress * item.getStep();
        title.setText(item.getTitle() + "  " + String.format(item.getSubtitle(), value));
        sample.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(sample.getContext()) * value / 100f);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) new ViewBuilder(new LinearLayout(context), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .padding(TypedValue.COMPLEX_UNIT_DIP, 16, 12, 16, 12)
                .apply(view -> ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL)).build();
        TextView title = (TextView) new ViewBuilder(new TextView(context), new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(titleId)
                .apply(view -> ((TextView) view).setTextColor(ColorUtils.resolveColor(context, ColorRes.text_color))).build();
        TextView sample = (TextView) new ViewBuilder(new TextView(context), new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(sampleId)
                .minHeight(TypedValue.COMPLEX_UNIT_DIP, 76)
                .apply(view -> {
                    TextView text = (TextView) view;
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(ColorUtils.resolveColor(context, ColorRes.text_color));
                }).build();
        SeekBar seekBar = (SeekBar) new ViewBuilder(new SeekBar(new ContextThemeWrapper(context, StyleIds.seek_bar_theme)), new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(seekBarId)
                .apply(view -> ViewStyles.applySeekBarStyle((SeekBar) view)).build();
        layout.addView(title);
        layout.addView(sample);
        layout.addView(seekBar);
        return new ItemViewHolder(layout);
    }
}
