/*
 * Resizes a preview TextView live as a seek bar moves. Progress p becomes a percentage p*5+50 of a
 * 14sp base size, so progress 10 gives 100% (14sp) and progress 20 gives 150% (21sp).
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;
import com.valmeno.support.utils.ViewUtils;

public class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final FontSizeFragment fragment;
    public final TextView textView;

    public FontSizeSeekListener(FontSizeFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value = (progress * 5) + 50;
        // The size is worked out in pixels and truncated to an int before being applied.
        int scaledSize = (int) ((double) ViewUtils.spToPx(seekBar.getContext(), 14.0f) * value / 100.0d);
        this.textView.setTextSize(0, scaledSize);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
