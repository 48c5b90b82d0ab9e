/*
 * Resizes the zoom preview text as the seek bar moves, using the zoom dialog's step mapping.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;
import com.valmeno.support.utils.ViewUtils;

public class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView textView;
    public final DomainSettingsFragment fragment;

    public ProgressChangeListener(DomainSettingsFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int v, boolean b) {
        // Progress maps to a percentage: v = 10 gives 100, and v = 14 gives 120.
        double map = 50 + (v * 5);
        // The 14sp base in pixels is scaled by that percentage and truncated, so 120% gives 1.2
        // times the base.
        int size = (int) ((ViewUtils.spToPx(seekBar.getContext(), 14.0f) * map) / 100);
        textView.setTextSize(0, size);
    }
}
