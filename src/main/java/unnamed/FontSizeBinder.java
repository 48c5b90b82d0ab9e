/*
 * Builds and binds a list row with an "A-" button, a seek bar and an "A+" button for choosing a
 * size from 10 to 30. bindRow maps the stored size onto seek progress 0..20 and reports progress +
 * 10 through the shared listener. It reports when the user releases the bar or taps a button. The
 * view ids are generated once as static fields, so findView locates the same children in every
 * holder that this class creates.
 */
package unnamed;

import app.resources.ids.DrawableIds;
import app.resources.ids.StyleIds;
import builder.ViewBuilder;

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
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class FontSizeBinder extends ItemRowBinder {

  /**
   * The value passed is always progress + 10, so it is the size itself in the range 10..30.
   */
  public interface SizeChangeListener {
    void onSizeChanged(int relativeSize);
  }

  public static final int plusButtonId = ViewUtils.generateViewId();
  public static final int minusButtonId = ViewUtils.generateViewId();
  public static final int seekBarId = ViewUtils.generateViewId();

  /**
   * While this is null, the bar and the buttons still move but nothing is reported. One listener
   * serves every bound row.
   */
  public FontSizeBinder.SizeChangeListener listener = null;

  public void bindRow(BaseViewHolder holder, IntValueHolder size) {
    final SeekBar bar = (SeekBar) holder.findView(seekBarId);
    bar.setOnSeekBarChangeListener(null); // Clear first, otherwise might trigger listener.
    bar.setMax(20); // Progress 0..20 stands for sizes 10..30.
    // Out-of-range sizes are clamped. Examples: size 25 gives progress 15, size 5 gives 0, and
    // size 40 gives 20.
    bar.setProgress(Math.min(20,
        Math.max(0, size.getValue() - 10)));
    // Add new listener.
    bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing to do, just wait for user to release.
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing to do.
      }

      // Reporting only on release means a drag produces one callback. Example: releasing at
      // progress 7 reports 17.
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
          listener.onSizeChanged((seekBar.getProgress() + 10));
        }
      }
    });
    // One listener serves both buttons and tells them apart by view id. SeekBar clamps setProgress
    // to 0..20, so tapping A+ at 30 reports 30 again.
    View.OnClickListener buttonListener = view -> {
      boolean isPlus = (plusButtonId == view.getId());
      bar.setProgress(bar.getProgress() + (isPlus ? +1 : -1));
      if (listener != null) {
        listener.onSizeChanged((bar.getProgress() + 10));
      }
    };
    holder.findView(plusButtonId).setOnClickListener(buttonListener);
    holder.findView(minusButtonId).setOnClickListener(buttonListener);
  }

  @Override
  public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
    // The row is 48 dp tall and fills the parent's width.
    LinearLayout root = new ViewBuilder<>(new LinearLayout(context), new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewUtils.dpToPx(context, 48)
    ))
        .setPaddingHorizontalDp(1, 8)
        .setPaddingVerticalDp(1, 4)
        .getView();

    TextView minusButton =
        new ViewBuilder<>(new TextView(context), new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
            .setId(minusButtonId)
            .setBackgroundResource(DrawableIds.buttonBackground)
            .setPaddingHorizontalDp(1, 8)
            .applyTo(v -> {
              TextView textView = (TextView) v;
              textView.setText("A-");
              textView.setGravity(Gravity.CENTER);
              textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
              textView.setTextColor(ThemeDrawables.getTextColor(context));
              TextViewUtils.applyTypefaceStyle(textView);
            }).getView();

    TextView plusButton =
        new ViewBuilder<>(new TextView(context), new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
            .setId(plusButtonId)
            .setBackgroundResource(DrawableIds.buttonBackground)
            .setPaddingHorizontalDp(1, 8)
            .applyTo(v -> {
              TextView textView = (TextView) v;
              textView.setText("A+");
              textView.setGravity(Gravity.CENTER);
              textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
              textView.setTextColor(ThemeDrawables.getTextColor(context));
              TextViewUtils.applyTypefaceStyle(textView);
            }).getView();

    Context contextWrapper = new ContextThemeWrapper(context, StyleIds.seekBarTheme);
    // The bar is themed through a ContextThemeWrapper. Its layout weight of 1 gives it all the
    // width that the two buttons leave.
    SeekBar seekBar = new ViewBuilder<>(new SeekBar(contextWrapper), new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ))
        .setId(seekBarId)
        .setGravity(Gravity.CENTER_VERTICAL)
        .setLayoutWeight(1)
        .applyTo(v -> ViewStyles.styleSeekBar((SeekBar) v))
        .getView();

    // Add children.
    root.addView(minusButton);
    // The order of the addView calls sets the left-to-right order: minus, bar, plus.
    root.addView(seekBar);
    root.addView(plusButton);

    return new BaseViewHolder(root);
  }

  public void setListener(FontSizeBinder.SizeChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
    // The item must be an IntValueHolder and the holder a BaseViewHolder; otherwise the cast
    // throws.
    bindRow((BaseViewHolder) viewHolder, (IntValueHolder) item);
  }

}
