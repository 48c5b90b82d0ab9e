/*
 * Shows a row of text actions in a cancelable dialog placed next to an anchor view. The
 * constructor records the activity content view's size and screen top once, and show builds the
 * dialog on first use from the items added so far. It then positions the window above or below the
 * anchor from those recorded values, and tapping an item runs its listener and dismisses the
 * popup.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ui.TextViewUtils;

import app.resources.ids.DimenRes;
import app.resources.ids.StyleIds;

import app.util.BlurHelper;

import builder.ViewBuilder;

public class ActionPopup {
    public final Context context;
    public final List<ActionItem> items;
    public final int viewWidth;
    public final int viewHeight;

    public Dialog dialog;

    public final int contentTop;

    /**
     * The context must be an Activity, or the cast throws. Sizes come from android.R.id.content as
     * laid out now, so a popup built before layout reads zero width and height; without that view,
     * screen size and status-bar inset are used.
     */
    public ActionPopup(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        View content = ((Activity) context).findViewById(android.R.id.content);
        if (content != null) {
            this.viewHeight = content.getHeight();
            this.viewWidth = content.getWidth();
            int[] location = new int[2];
            content.getLocationOnScreen(location);
            this.contentTop = location[1];
        } else {
            this.viewHeight = ViewUtils.getScreenHeight(context);
            this.viewWidth = ViewUtils.getScreenWidth(context);
            this.contentTop = ViewUtils.getStatusBarInset(context);
        }
    }

    public static ActionPopup create(Context context) {
        return new ActionPopup(context);
    }

    public ActionPopup addItem(ActionItem item) {
        items.add(item);
        return this;
    }


    public final Dialog createDialog() {
        Dialog dialog = new Dialog(context, StyleIds.popupDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createContentView());
        return dialog;
    }

    /**
     * Each item becomes a 48dp-tall TextView with 16dp padding, placed side by side in a
     * horizontal LinearLayout.
     */
    public final ViewGroup createContentView() {
        int padding = ActivityUtils.getDimensionPixelSize(context, DimenRes.popupPadding);
        ViewGroup contentView = new ViewBuilder<>(new LinearLayout(context),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .padding(padding)
                .apply((ViewBuilder.ViewConsumer<LinearLayout>) layout -> layout.setOrientation(LinearLayout.HORIZONTAL))
                .build();

        for (ActionItem item : items) {
            contentView.addView(new ViewBuilder<>(new TextView(context),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(context, 48.0f)))
                    .padding(ViewUtils.dpToPx(context, 16.0f)).apply(new ItemBinder(this, item)).build());
        }

        TextViewUtils.applyFontToViews(contentView);
        return contentView;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Does nothing while already showing. The dialog is built once and reused, so items added
     * after the first show never appear.
     */
    public void show(View view) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (dialog == null) {
            dialog = createDialog();
        }

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // The left edge follows the anchor's screen x but stays at least 6dp from the edge; in
            // RTL layouts it becomes the recorded content width.
            int left = Math.max(location[0], ViewUtils.dpToPx(context, 6.0f));
            int gravity = Gravity.LEFT;

            if (LayoutUtils.isRtl(context)) {
                left = viewWidth;
            }

            int top;

            // Anchors in the lower half open upward, with y counted from the bottom: viewHeight
            // 2000 and anchor y 1500 give 500, so the popup ends at the anchor's top. Otherwise y
            // is the anchor's bottom: anchor y 200 and height 100 give 300.
            boolean isPopupOnBottom = location[1] > (viewHeight >> 1);
            if (isPopupOnBottom) {
                top = viewHeight - location[1];
                gravity |= Gravity.BOTTOM;
            } else {
                top = view.getHeight() + location[1];
                gravity |= Gravity.TOP;
            }

            // Either way a positive content top moves the popup up: contentTop 80 turns 300 into
            // 220, and 500 into 580.
            if (contentTop > 0) {
                if (isPopupOnBottom) {
                    top += contentTop;
                } else {
                    top -= contentTop;
                }
            }

            // On API 30+ the system-bar insets are subtracted: with a visible status bar, the
            // bottom or top inset, depending on side; when hidden, API 35+ subtracts only the top
            // inset for top popups, and lower levels only the bottom inset for bottom popups.
            if (app.util.LayoutUtils.enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    WindowManager windowManager = context.getSystemService(WindowManager.class);
                    if (windowManager != null) {
                        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                        WindowInsets windowInsets = windowMetrics.getWindowInsets();
                        boolean isStatusBarVisible = windowInsets.isVisible(WindowInsets.Type.statusBars());
                        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        if (isStatusBarVisible) {
                            top += isPopupOnBottom ? -insets.bottom : -insets.top;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                                if (!isPopupOnBottom) {
                                    top += -insets.top;
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isPopupOnBottom) {
                                top += -insets.bottom;
                            }
                        }
                    }
                }
            }


            lp.gravity = gravity;
            lp.x = left;
            lp.y = top;
            // -2 is WRAP_CONTENT; clearing FLAG_DIM_BEHIND leaves what lies behind the popup
            // undimmed.
            lp.height = -2;
            lp.width = -2;
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);

            BlurHelper.applyWindowBlur(window, 2);
        }

        dialog.show();
    }

    public static class ActionItem {
        public final String label;
        public final View.OnClickListener listener;

        public ActionItem(String label, View.OnClickListener listener) {
            this.label = label;
            this.listener = listener;
        }
    }
}
