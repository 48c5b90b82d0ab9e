/*
 * Slider listener for the opacity dialog. While the slider moves, it repaints the layout's
 * foreground from a base color and a black overlay whose alpha is the progress. It saves the value
 * only when a touch ends.
 */
package unnamed;

import app.resources.ids.DimenRes;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import app.storage.DarkModeFlags;

public class OpacityChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsListFragment2 fragment;
    public final FrameLayout layout;

    public OpacityChangeListener(SettingsListFragment2 fragment, FrameLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 100 gives argb(100, 0, 0, 0), which is black at alpha 100 out of
        // 255. fromUser is ignored, so programmatic changes repaint too.
        this.layout.setForeground(new ShapeBuilder().setBaseColor(ResourceUtils.getColor(this.fragment.getContext(), DimenRes.baseColorRes)).setOverlay(Color.argb(progress, 0, 0, 0)).build());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves once per drag rather than on every progress step; values set with setProgress are
        // never saved here.
        SettingsListFragment2.getSettings(this.fragment).setOpacity(seekBar.getProgress());
        DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
    }
}
