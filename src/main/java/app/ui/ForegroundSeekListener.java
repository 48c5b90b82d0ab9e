/*
 * Seek bar listener for the appearance dialog. While the bar moves, it paints a black rounded
 * overlay on the preview frame, using the progress as the overlay's alpha. When the user lets go,
 * it stores the progress through the fragment's preferences and commits DarkModeFlags.
 */
package app.ui;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.resources.ids.DimenRes;
import app.storage.DarkModeFlags;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.DrawableBuilder;

public class ForegroundSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final FrameLayout layout;
    public final AppearanceFragment fragment;

    public ForegroundSeekListener(AppearanceFragment fragment, FrameLayout frameLayout) {
        this.fragment = fragment;
        layout = frameLayout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int radius = ActivityUtils.getDimen(fragment.getContext(), DimenRes.corner_radius);
        // Progress is used directly as alpha out of 255. With the bar's maximum of 154, a progress
        // of 77 gives a black overlay at about 30 percent, and the overlay never becomes fully
        // opaque.
        int color = Color.argb(progress, 0, 0, 0);
        layout.setForeground(new DrawableBuilder().cornerRadius(radius).color(color).build());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving happens only on release, so a drag writes once and a setProgress call from code
        // writes nothing.
        AppearanceFragment.getPrefs(fragment).setFontSize(seekBar.getProgress());
        DarkModeFlags.getInstance().commit(true);
    }
}
