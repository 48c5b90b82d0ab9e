/*
 * Shows a titled-less dialog whose window is set up once the view exists and is re-sized on every
 * start. The width is the smaller of 384dp and the screen's shortest side minus 72dp, and the
 * window is centered.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ui2.BaseDialogFragment;
import app.util.DialogKeyNavigation;
import app.util.LayoutUtils;
import com.valmeno.support.utils.ViewUtils;

public class AdaptiveDialogFragment extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 1: dialog without a title
        setStyle(1, ResourceIds8.dialogTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Window setup runs once per view. The sizing in onStart repeats each time the dialog
            // becomes visible.
            DialogWindows.setup(dialog.getWindow());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;

        Window window = dialog.getWindow();
        if (window == null) return;

        int maxWidth = ViewUtils.dpToPx(getContext(), 384.0F);
        int horizontalMargin = ViewUtils.dpToPx(getContext(), 72.0F);
        // Using the shortest side keeps the width the same in both orientations. On a 360dp phone,
        // 360 − 72 = 288dp is used; on a 600dp tablet, 528dp exceeds 384dp, so 384dp is used.
        int screenAvailableWidth = ViewUtils.getShortestSide(getContext()) - horizontalMargin;

        int dialogWidth = Math.min(maxWidth, screenAvailableWidth);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        if (DialogKeyNavigation.canUseFeature(getContext())) {
            LayoutUtils.applyWindowLayout(window, true);
        }
    }
}
