/*
 * Builds and binds a font-size row holding a decrease button, a seek bar and an increase button
 * side by side. bindSeekBar maps the item's size onto the bar's 0..20 range and reports sizes back
 * with 10 added. It reports when a drag ends or right after a button tap. createViewHolder assigns
 * the static ids that bindSeekBar uses to find the three views.
 */
package app.settings2;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseHeaderAdapter;

import app.resources.ids.DrawableRes;
import app.resources.ids.StyleIds;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;
import ui.TextViewUtils;
import ui.list.ItemViewHolder;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class FontSizeDelegate extends BaseHeaderAdapter
{
    /**
     * Set through setListener and read when a drag ends or a button is tapped, so it can change
     * after binding.
     */
    public FontSizeListener listener;
    /**
     * Generated once when the class loads and shared by every row this delegate creates.
     */
    public static final int increaseButtonId = ViewUtils.generateId();
    public static final int decreaseButtonId = ViewUtils.generateId();
    public static final int seekBarId = ViewUtils.generateId();
    
    public FontSizeDelegate() {
        this.listener = null;
    }
    
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        this.bindSeekBar((ItemViewHolder)holder, (FontSizeItem)item);
    }
    
    public void bindSeekBar(final ItemViewHolder holder, final FontSizeItem fontSizeItem) {
        final SeekBar seekBar = (SeekBar)holder.findView(seekBarId);
        // Detaches any listener left by a previous bind before the range and position are set.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(20);
        // the seek bar covers sizes 10..30
        seekBar.setProgress(Math.min(20, Math.max(0, fontSizeItem.getProgress() - 10)));
        // Only the end of a drag reports a size, so the listener is not called for every
        // intermediate step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            }
            
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (FontSizeDelegate.this.listener != null) {
                    // Progress 6 is reported as size 16, which reverses the mapping above.
                    FontSizeDelegate.this.listener.onSizeSelected(seekBar.getProgress() + 10);
                }
            }
        });
        // One listener serves both buttons. Any view without the increase id counts as a decrease.
        final View.OnClickListener onClickListener = v -> {
            final boolean increase = FontSizeDelegate.increaseButtonId == v.getId();
            // SeekBar clamps setProgress to 0..20, so a tap at either end leaves progress
            // unchanged, yet the listener is still called with the same size.
            seekBar.setProgress(seekBar.getProgress() + (increase ? 1 : -1));
            if (this.listener != null) {
                // Progress is read again after setting it, so the clamped value is what gets
                // reported.
                this.listener.onSizeSelected(seekBar.getProgress() + 10);
            }
        };
        holder.findView(FontSizeDelegate.increaseButtonId).setOnClickListener(onClickListener);
        holder.findView(FontSizeDelegate.decreaseButtonId).setOnClickListener(onClickListener);
    }
    
    @Override
    public ItemViewHolder createViewHolder(final Context context, final ViewGroup viewGroup) {
        // The row is a 48dp-tall LinearLayout, which is horizontal by default.
        final LinearLayout linearLayout = (LinearLayout) new ViewBuilder(new LinearLayout(context), new FrameLayout.LayoutParams(MATCH_PARENT, ViewUtils.dpToPx(context, 48.0f))).paddingHorizontal(TypedValue.COMPLEX_UNIT_DIP, 8).paddingVertical(TypedValue.COMPLEX_UNIT_DIP, 4).build();
        final int decreaseButtonId = FontSizeDelegate.decreaseButtonId;
        // The decrease button uses 15sp text against the increase button's 18sp.
        final View view = (TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)).id(decreaseButtonId).background(DrawableRes.buttonBackground).paddingHorizontal(TypedValue.COMPLEX_UNIT_DIP, 8).apply(v -> {
            final TextView textView = (TextView) v;
            textView.setText("A-");
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            textView.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
            TextViewUtils.applyDefaultTypeface(textView);
        }).build();
        final int increaseButtonId = FontSizeDelegate.increaseButtonId;
        final View increaseView = (TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)).id(increaseButtonId).background(DrawableRes.buttonBackground).paddingHorizontal(TypedValue.COMPLEX_UNIT_DIP, 8).apply(v -> {
            final TextView textView = (TextView) v;
            textView.setText("A+");
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            textView.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
            TextViewUtils.applyDefaultTypeface(textView);
        }).build();
        final int seekBarId = FontSizeDelegate.seekBarId;
        // The seek bar is created with a themed context, and weight 1 gives it the width left over
        // after the two wrap-content buttons.
        final View seekBarView = (SeekBar) new ViewBuilder(new SeekBar(new ContextThemeWrapper(context, StyleIds.seekBarTheme)), new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).id(seekBarId).gravity(Gravity.CENTER_VERTICAL).weight(1.0f).apply(v -> ViewStyles.applySeekBarStyle((SeekBar) v)).build();
        // The add order sets the left-to-right layout: decrease button, seek bar, then increase
        // button.
        linearLayout.addView(view);
        linearLayout.addView(seekBarView);
        linearLayout.addView(increaseView);
        return new ItemViewHolder(linearLayout);
    }
    
    public void setListener(final FontSizeListener listener) {
        this.listener = listener;
    }
    
    /**
     * Receives the size, which is the bar's progress plus 10.
     */
    public interface FontSizeListener
    {
        void onSizeSelected(final int size);
    }
}
