/*
 * Base dialog fragment that applies a no-title dialog theme on creation. On start it sizes and
 * centres the window, applies the window layout when DialogKeyNavigation allows it, and applies
 * blur with the value from getWindowStyle.
 */
package app.ui2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.resources.ids.StyleIds;
import app.util.BlurHelper;
import app.util.DialogKeyNavigation;
import app.util.LayoutUtils;

import com.valmeno.support.utils.ViewUtils;

public class BaseDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style value 1 is DialogFragment.STYLE_NO_TITLE.
		setStyle(1, StyleIds.dialogTheme);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				// 384dp wide, but never wider than the screen minus 72dp
				int availableWidth = ViewUtils.getMinScreenSize(requireContext()) - ViewUtils.dpToPx(requireContext(), 72.0F);
				// Example: when the screen's smaller side is 360dp, 288dp is available, which is
				// less than 384dp, so the dialog is 288dp wide. When the smaller side is 600dp,
				// the width is capped at 384dp.
				int width = Math.min(ViewUtils.dpToPx(requireContext(), 384.0F), availableWidth);
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.width = width;
				layoutParams.gravity = Gravity.CENTER;
				window.setAttributes(layoutParams);
				if (DialogKeyNavigation.canUseFeature(requireContext())) {
					LayoutUtils.applyWindowLayout(window, true);
				}
				BlurHelper.applyWindowBlur(window, getWindowStyle());
			}
		}
	}

	/**
	 * @return style value handed to {@link BlurHelper#apply}
	 */
	public int getWindowStyle() {
		// onStart passes this value to BlurHelper.applyWindowBlur; subclasses override it to
		// change it.
		return STYLE_NO_TITLE;
	}
}
