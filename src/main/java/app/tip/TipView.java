package app.tip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.ViewUtils;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DrawableRes;

import app.util.ViewStyles;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

/**
 * A short message bar pinned to the bottom of its parent, with an optional icon and action button.
 * It is shown and hidden only through TipManager.
 */
public class TipView {
    public final int duration;
    public final ViewGroup parent;
    public final int bottomOffset;
    public boolean dismissed = false;
    public final Context context;
    public final View view;
    public int lastInset = 0;
    public final CancelListener cancelListener;

    public TipView(
            Context context,
            ViewGroup parent,
            Drawable icon,
            String message,
            boolean cancelable,
            String actionText,
            View.OnClickListener clickListener,
            View.OnLongClickListener longClickListener,
            CancelListener cancelListener,
            int bottomOffset
    ) {
        this.context = context;
        this.parent = parent;
        // A missing context or parent, or an empty message, leaves view null. That makes isInvalid
        // true, so TipManager never shows this tip.
        if (context == null || parent == null || TextUtils.isEmpty(message)) {
            this.bottomOffset = Math.max(0, bottomOffset);
            this.view = null;
        } else {
            // A zero or negative offset falls back to 120dp above the parent's bottom edge.
            this.bottomOffset = bottomOffset <= 0 ? ViewUtils.dpToPx(context, 120.0F) : bottomOffset;
            this.view = buildView(context, icon, message, cancelable, actionText, clickListener, longClickListener);
        }
        this.cancelListener = cancelListener;
        // Tips with action text stay 3500 ms; tips without it stay 1600 ms.
        this.duration = TextUtils.isEmpty(actionText) ? 1600 : 3500;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void afterClick() {
        hideTip();
    }

    /**
     * Reports a cancel only when the tip was not closed through its action button, because
     * ClickDismisser sets dismissed first.
     */
    public void notifyCancel() {
        if (cancelListener != null && !dismissed) cancelListener.onCancel();
    }

    public final View buildView(
            Context context,
            Drawable icon,
            String message,
            boolean cancelable,
            String actionText,
            View.OnClickListener clickListener,
            View.OnLongClickListener longClickListener
    ) {
        // Horizontal pill-shaped row. The bottom margin starts at bottomOffset, and applyInsets
        // replaces it while a keyboard is showing.
        LinearLayout frameLayout = (LinearLayout) new ViewBuilder(new LinearLayout(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .paddingStart(TypedValue.COMPLEX_UNIT_DIP, 16).paddingEnd(TypedValue.COMPLEX_UNIT_DIP, 16).marginBottom(TypedValue.COMPLEX_UNIT_PX, bottomOffset).marginHorizontal(TypedValue.COMPLEX_UNIT_DIP, 16).layoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                .contentDescription(message).background(new DrawableBuilder().color(ActivityUtils.getColor(context, ColorRes2.tipBackground)).cornerRadius(ViewUtils.dpToPx(context, 30.0F)).build())
                .apply(targetView -> {
                    LinearLayout container = (LinearLayout) targetView;
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    container.setGravity(Gravity.CENTER_VERTICAL);
                })
                .build();
        if (icon != null) {
            ImageView iconView = (ImageView) new ViewBuilder(new ImageView(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .width(TypedValue.COMPLEX_UNIT_DIP, 22).height(TypedValue.COMPLEX_UNIT_DIP, 22).marginEnd(TypedValue.COMPLEX_UNIT_DIP, 4)
                    .apply(targetView -> {
                        ImageView image = (ImageView) targetView;
                        ViewStyles.setImageTint(image, ColorUtils.getAttrColor(context, ColorRes.tipForeground));
                        image.setImageDrawable(icon);
                    })
                    .build();
            frameLayout.addView(iconView);
        }
        // Zero width with weight 1 lets the message take whatever space the icon and action button
        // leave.
        TextView tv = (TextView) new ViewBuilder(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
                .weight(1.0F).paddingVertical(TypedValue.COMPLEX_UNIT_DIP, 14).paddingStart(TypedValue.COMPLEX_UNIT_DIP, 4)
                .apply(targetView -> {
                    TextView textView = (TextView) targetView;
                    textView.setTextColor(ColorUtils.getAttrColor(context, ColorRes.tipForeground));
                    TextViewUtils.setTextSizePx(textView, ThemeDrawables.getTitleSize(context));
                    textView.setMaxWidth(ViewUtils.dpToPx(context, 360.0F));
                    textView.setText(message);
                    // Cancelable tips keep the message to a single line, ending in an ellipsis
                    // when it does not fit.
                    if (cancelable) {
                        textView.setSingleLine();
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                })
                .build();
        frameLayout.addView(tv);
        if (actionText != null) {
            TextView actionTextView = (TextView) new ViewBuilder(new TextView(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .backgroundResource(DrawableRes.actionBackground).marginStart(TypedValue.COMPLEX_UNIT_DIP, 8)
                    .apply(targetView -> {
                        TextView newTextView = (TextView) targetView;
                        newTextView.setMinWidth(ViewUtils.dpToPx(context, 56.0F));
                        newTextView.setTextColor(ThemeDrawables.getSurfaceColor(context));
                        TextViewUtils.setTextSizePx(newTextView, ThemeDrawables.getTitleSize(context));
                        newTextView.setMaxWidth(ViewUtils.dpToPx(context, 200.0F));
                        newTextView.setGravity(Gravity.CENTER);
                        newTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        newTextView.setAllCaps(true);
                        newTextView.setText(actionText);
                        // The click marks the tip dismissed, runs the listener and then hides the
                        // tip, so no cancel is reported.
                        newTextView.setOnClickListener(new ClickDismisser(this, clickListener));
                        // The long press is consumed only when a listener exists and it returns
                        // true.
                        newTextView.setOnLongClickListener(v1 -> longClickListener != null && longClickListener.onLongClick(v1));
                    })
                    .build();
            frameLayout.addView(actionTextView);
        }
        TextViewUtils.applyFontToViews(frameLayout);
        applyInsets(frameLayout);
        return frameLayout;
    }

    /**
     * Hides whatever tip TipManager currently holds, with the fade-out animation.
     */
    public final void hideTip() {
        TipManager.getInstance().hide(true);
    }

    // Lifts the tip above the keyboard while the IME is visible.
    public final void applyInsets(View tipView) {
        // Window insets listeners need API 21; older devices keep the fixed bottomOffset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        ViewCompat.setOnApplyWindowInsetsListener(tipView, (v, insets) -> {
            androidx.core.graphics.Insets imeInset = insets.getInsets(WindowInsetsCompat.Type.ime());
            int keyboard = imeInset.bottom - imeInset.top;
            // Skips relayout when the keyboard height matches the last pass, so repeated inset
            // dispatches do not reset the layout params.
            if (keyboard == lastInset) return insets;
            lastInset = keyboard;
            // With a keyboard open, the offset is capped at 32dp and the keyboard height is added.
            // For example, offset 315px, 32dp = 84px and keyboard 800px give 884px.
            int finalBottom = keyboard <= 0 ? bottomOffset : Math.min(bottomOffset, ViewUtils.dpToPx(v.getContext(), 32.0F)) + keyboard;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.bottomMargin = finalBottom;
            v.setLayoutParams(lp);
            return insets;
        });
        // Posted so the request runs on a later pass rather than while the view is still being
        // built.
        tipView.post(() -> ViewCompat.requestApplyInsets(tipView));
    }

    public int getDuration() {
        return duration;
    }

    public ViewGroup getParent() {
        return parent;
    }

    public View getView() {
        return view;
    }

    /**
     * A tip with no context, parent or built view is invalid, and TipManager ignores it.
     */
    public boolean isInvalid() {
        return context == null || parent == null || view == null;
    }

    public boolean isShowing() {
        return view != null && view.isShown();
    }

    /**
     * Hands the tip to TipManager for display. Nothing happens while the parent is absent or not
     * shown.
     */
    public void show() {
        if (parent == null || !parent.isShown()) return;
        TipManager.getInstance().show(this);
    }

    public static class Builder {
        public final Context context;
        public ViewGroup parent;
        public Drawable icon;
        public String message;
        public String actionText;
        public View.OnClickListener actionListener;
        public View.OnLongClickListener longClickListener;
        public CancelListener cancelListener;
        public boolean cancelable;
        public int duration;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Without an explicit parent, the Activity content view found from the context is used. If
         * no Activity is found, parent stays null and the tip is invalid.
         */
        public TipView build() {
            if (parent == null) {
                Activity activity = ActivityUtils.findActivity(context);
                if (activity != null) {
                    parent = (ViewGroup) activity.findViewById(android.R.id.content);
                }
            }
            return new TipView(context, parent, icon, message, cancelable, actionText, actionListener, longClickListener, cancelListener, duration);
        }

        public Builder setActionText(String aText) {
            this.actionText = aText;
            return this;
        }

        public Builder setActionTextRes(int aRes) {
            return setActionText(context.getString(aRes));
        }

        public Builder setActionListener(View.OnClickListener aListener) {
            this.actionListener = aListener;
            return this;
        }

        public Builder setActionRes(int aRes, View.OnClickListener aListener) {
            return setActionTextRes(aRes).setActionListener(aListener);
        }

        public Builder setLongClickListener(View.OnLongClickListener listener) {
            this.longClickListener = listener;
            return this;
        }

        public Builder setCancelListener(CancelListener aListener) {
            this.cancelListener = aListener;
            return this;
        }

        public Builder setCancelable(boolean aCancelable) {
            this.cancelable = aCancelable;
            return this;
        }

        public Builder setMessage(String aMessage) {
            this.message = aMessage;
            return this;
        }

        public Builder setParent(ViewGroup aParent) {
            this.parent = aParent;
            return this;
        }
    }

    public interface CancelListener {
        void onCancel();
    }
}
