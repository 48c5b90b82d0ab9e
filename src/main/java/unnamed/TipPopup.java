/*
 * Shows a short tip bubble with an optional icon and action text inside a view hierarchy. Builder
 * collects the content, listeners and target container, and defaults the container to the
 * activity's content view. The constructor builds the bubble once, or leaves view null when
 * context, container or message is missing. show hands the popup to TipManager, and the getters
 * expose its duration, container and view. Tapping the action goes through DismissOnClickListener,
 * which sets dismissed so a later notifyCancel stays silent, and then hides all tips.
 */
package unnamed;

import app.resources.ids.ColorIds;
import builder.ViewBuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class TipPopup {

    /**
     * Mutable fluent builder; every setter returns this. build can run more than once and reuses
     * the container that the first call resolved.
     */
    public static class Builder {
        public final Context context;
        public ViewGroup container;
        public boolean cancelable;
        public Drawable icon;
        public String message;
        public String subtitle;
        public View.OnClickListener clickListener;
        public View.OnLongClickListener longClickListener;
        public CancelCallback cancelCallback;
        /**
         * Bottom margin in pixels. When the popup is valid, 0 makes the constructor fall back to
         * 120dp.
         */
        public int marginPx;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Drawable drawable) {
            this.icon = drawable;
            return this;
        }

        /**
         * A resId of 0 clears the icon instead of looking up a resource.
         */
        public Builder setIconRes(int resId) {
            return setIcon(resId == 0 ? null : ResourceUtils.getDrawable(this.context, resId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageRes(int resId) {
            return setMessage(this.context.getString(resId));
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setSubtitleRes(int resId) {
            return setSubtitle(this.context.getString(resId));
        }

        /**
         * The listener is only attached to the subtitle view, so a click listener has no effect on
         * a tip without a subtitle.
         */
        public Builder setSubtitleResWithClick(int resId, View.OnClickListener onClickListener) {
            return setSubtitleRes(resId).setClickListener(onClickListener);
        }

        public Builder setClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }

        public Builder setLongClickListener(View.OnLongClickListener onLongClickListener) {
            this.longClickListener = onLongClickListener;
            return this;
        }

        public Builder setCancelCallback(CancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Puts the tip in the dialog's decor view with a 32dp margin, so it shows over the dialog
         * rather than the activity beneath. A null dialog or window leaves the builder unchanged.
         */
        public Builder attachToDialog(Dialog dialog) {
            if (dialog != null && dialog.getWindow() != null) {
                ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
                this.marginPx = ViewUtils.dpToPx(dialog.getContext(), 32.0f);
                return setContainer(decorView);
            }
            return this;
        }

        public Builder setContainer(ViewGroup viewGroup) {
            this.container = viewGroup;
            return this;
        }

        /**
         * Falls back to the activity's content view only when no container was set. If the context
         * has no activity, the container stays null and the popup is invalid.
         */
        public TipPopup build() {
            if (this.container == null) {
                Activity activity = ResourceUtils.findActivity(this.context);
                if (activity != null) {
                    this.container = (ViewGroup) activity.findViewById(android.R.id.content);
                }
            }
            return new TipPopup(this.context, this.container, this.icon, this.message, this.cancelable, this.subtitle, this.clickListener, this.longClickListener, this.cancelCallback, this.marginPx);
        }
    }

    public interface CancelCallback {
        void onCancel();
    }

    public final Context context;
    public final ViewGroup container;
    public final View view;
    public final CancelCallback callback;
    public final int durationMs;
    public int baseMargin;
    /**
     * Set by DismissOnClickListener once the action is tapped, so a later notifyCancel does not
     * fire the callback.
     */
    public boolean dismissed = false;
    /**
     * Bottom inset last handled by applyBottomInset; equal values on later inset passes are
     * skipped.
     */
    public int lastBottomInset = 0;

    public TipPopup(Context context, ViewGroup container,
                            Drawable icon, String message, boolean cancelable, String subtitle,
                            View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
                            CancelCallback callback, int marginPx) {
        this.context = context;
        this.container = container;

        // An invalid popup keeps view null, which isInvalid and isShowing report. Its margin is
        // only clamped to non-negative.
        if (context == null || container == null || TextUtils.isEmpty(message)) {
            view = null;
            baseMargin = Math.max(0, marginPx);
        }
        else {
            baseMargin = marginPx > 0 ? marginPx : ViewUtils.dpToPx(context, 120.0f);
            // buildLayout reads baseMargin for the bubble's bottom margin and the inset listener,
            // so baseMargin must be assigned before this call.
            view = buildLayout(context, icon, message, cancelable, subtitle, clickListener, longClickListener);
        }
        this.callback = callback;
        // 1600 ms for a tip without subtitle text and 3500 ms with it. An empty but non-null
        // subtitle still gets an action view in buildLayout, yet uses the short duration.
        this.durationMs = TextUtils.isEmpty(subtitle) ? 1600 : 3500;
    }

    /**
     * Assembles a horizontal row inside the blurred rounded bubble from createBubbleLayout: an
     * optional tinted icon, the weighted message text, and an optional action text. The row is
     * returned as the popup's view.
     */
    public final View buildLayout(final Context context, Drawable icon, final String message,
                             boolean cancelable, String subtitle,
                             View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        LinearLayout containerLayout = (LinearLayout) new ViewBuilder(
                createBubbleLayout(context),
                new FrameLayout.LayoutParams(-2, -2))
                .paddingStart(1, 16)
                .marginHorizontal(1, 16)
                .marginBottom(0, this.baseMargin)
                .paddingEnd(1, 16)
                .layoutGravity(81)
                .tag(message)
                .build();
        containerLayout.setGravity(16);

        if (icon != null) {
            containerLayout.addView((ImageView) new ViewBuilder(new ImageView(context), new LinearLayout.LayoutParams(-2, -2))
                    .width(1, 22)
                    .height(1, 22)
                    .marginEnd(1, 4)
                    .apply(view -> {
                        ImageView iconImageview = (ImageView) view;
                        ViewStyles.setTint(iconImageview, ColorUtils2.resolveColor(context, ThemeAttrs.tipForeground));
                        iconImageview.setImageDrawable(icon);
                    }).build());
        }

        containerLayout.addView((TextView) new ViewBuilder(new TextView(context), new LinearLayout.LayoutParams(0, -2))
                .weight(1.0f)
                .paddingVertical(1, 14)
                .paddingStart(1, 4)
                .apply(view -> {
                    TextView messageTextView = (TextView) view;
                    messageTextView.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.tipForeground));
                    TextViewUtils.setTextSizePx(messageTextView, ThemeDrawables.getIconSize(context));
                    messageTextView.setMaxWidth(ViewUtils.dpToPx(context, 360.0f));
                    messageTextView.setText(message);
                    // When cancelable is set, the message is forced onto one line and ellipsized
                    // at the end; otherwise it wraps within the 360dp maximum width.
                    if (cancelable) {
                        messageTextView.setSingleLine();
                        messageTextView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }).build());

        if (subtitle != null) {
            containerLayout.addView((TextView) new ViewBuilder(new TextView(context), new LinearLayout.LayoutParams(-2, -2))
                    .background(ResourceIds10.tipActionBackground)
                    .marginStart(1, 8)
                    .apply(view -> {
                        TextView subtitleTextView = (TextView) view;
                        subtitleTextView.setMinWidth(ViewUtils.dpToPx(context, 56.0f));
                        subtitleTextView.setTextColor(ThemeDrawables.getForegroundColor(context));
                        TextViewUtils.setTextSizePx(subtitleTextView, ThemeDrawables.getIconSize(context));
                        subtitleTextView.setMaxWidth(ViewUtils.dpToPx(context, 200.0f));
                        subtitleTextView.setGravity(17);
                        subtitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        subtitleTextView.setAllCaps(true);
                        subtitleTextView.setText(subtitle);
                        // Clicks go through DismissOnClickListener, which marks this tip
                        // dismissed, runs clickListener and hides all tips.
                        subtitleTextView.setOnClickListener(new DismissOnClickListener(this, clickListener));
                        // The long click is consumed only when a listener exists and returns true;
                        // with no listener it is not consumed.
                        subtitleTextView.setOnLongClickListener(v ->
                                longClickListener != null && longClickListener.onLongClick(v));
                    }).build());
        }

        // Runs after every child is added, so the recursive pass covers all of the tip's text
        // views.
        TextViewUtils.applyTypefaceRecursively(containerLayout);
        applyBottomInset(containerLayout);
        return containerLayout;
    }

    // Lifts the tip above the system bars whenever their bottom inset changes.
    public final void applyBottomInset(View view) {
        ViewAnimator.setInsetListener(view, (v, insets) -> {
            InsetsRect bars = insets.getInsets(WindowInsetTypes.SYSTEM_BARS.toMask());
            final int bottomInset = bars.bottom;
            // Repeated identical insets return early, so layout params are not reset and no extra
            // layout is requested.
            if (bottomInset == lastBottomInset) {
                return insets;
            }
            lastBottomInset = bottomInset;

            // With bars present, the margin is the inset plus a lift capped at 32dp. A 120dp
            // baseMargin with a 48px inset gives 48px plus 32dp, while a 16dp baseMargin lifts
            // only 16dp. With no inset, the plain baseMargin is restored.
            final int lift = Math.min(baseMargin, ViewUtils.dpToPx(v.getContext(), 32.0f));
            final int bottomMargin = bottomInset > 0 ? bottomInset + lift : baseMargin;

            // The cast relies on the view's FrameLayout params from buildLayout, which carry
            // margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.bottomMargin = bottomMargin;
            v.setLayoutParams(params);
            return insets;
        });
        // Requests an inset pass after the current message, so the listener runs once for the
        // current insets.
        view.post(() -> ViewAnimator.requestApplyInsets(view));
    }

    /**
     * The 30dp rounded background is fully opaque and drops to alpha 216 of 255 while the backdrop
     * reports blur on, letting the blur show through. Without a backdrop, the background stays
     * opaque and no outline clipping is set.
     */
    public static BlurLayout createBubbleLayout(Context context) {
        BlurLayout blurLayout = new BlurLayout(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ResourceUtils.getColor(context, ColorIds.tipBackground));
        gradientDrawable.setCornerRadius(ViewUtils.dpToPx(context, 30.0f));
        blurLayout.setBackground(gradientDrawable);

        BlurBackdrop blurBackdrop = blurLayout.getBlurBackdrop();
        if (blurBackdrop != null) {
            // Clipping to the outline keeps drawing inside the rounded background's shape.
            blurLayout.setClipToOutline(true);
            blurBackdrop.setOnChangeListener(blur -> {
                gradientDrawable.setAlpha(blur ? 216 : 255);
            });
        }
        return blurLayout;
    }

    /**
     * Dismisses every tip through TipManager, not only this one.
     */
    public final void hideAll() {
        TipManager.getInstance().dismiss(true);
    }

    public int getDuration() {
        return this.durationMs;
    }

    public ViewGroup getContainer() {
        return this.container;
    }

    public View getView() {
        return this.view;
    }

    /**
     * True when the constructor lacked a context, container or message, so there is nothing to
     * show.
     */
    public boolean isInvalid() {
        return this.context == null || this.container == null || this.view == null;
    }

    public boolean isShowing() {
        return this.view != null && this.view.isShown();
    }

    /**
     * Fires the cancel callback only if the action was not tapped, because DismissOnClickListener
     * sets dismissed before hiding the tips.
     */
    public void notifyCancel() {
        if (this.callback != null && !this.dismissed) {
            this.callback.onCancel();
        }
    }

    /**
     * Does nothing unless the container is currently shown, e.g. when it is detached or hidden.
     */
    public void show() {
        if (this.container != null && this.container.isShown()) {
            TipManager.getInstance().show(this);
        }
    }
}
