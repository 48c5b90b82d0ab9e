/*
 * Resizes the font dialog's preview label as the seek bar moves. The size is 14sp in pixels times
 * (50 + 5 × progress) percent, so progress 10 gives 14sp and progress 30 gives 28sp, truncated to
 * whole pixels. Touch start and stop are ignored.
 */
package app.settings.ui;

import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valmeno.support.utils.ViewUtils;

public class TextSizeListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView valueLabel;
    public final DomainSettingsFragment fragment;

    public TextSizeListener(DomainSettingsFragment f, TextView contentLabel) {
        fragment = f;
        valueLabel = contentLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        double pixels = (double) ViewUtils.spToPx(seekBar.getContext(),
                14f); // 14sp
        pixels *= (50d + (5d * progress)); // results is percent
        pixels /= 100d;
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) pixels);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
