/*
 * Builds a horizontal address bar of four children: a connection icon, a weighted title, a hidden
 * extra icon and a mode icon. It keeps the connection icon in step with the secure, incognito and
 * alert flags. Every child's click and long click go through shared forwarders to whichever item
 * listeners are set. The setters change state, then call setSecureCnnection, which redraws only on
 * a change or while alerting, so callers flip secure first to force a redraw. setAlerting swaps in
 * an alert icon, pulses it through a weakly held animator and schedules its own reset, which
 * setSecureCnnection tears down.
 */
package mark.via.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorResolver;
import com.valmeno.support.utils.ViewUtils;

import java.lang.ref.WeakReference;

import app.skin.SkinDrawables;

import app.ui6.ViewDebouncedClickListener;

import ui.ThemeDrawables;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.ViewStyles;

import androidx.core.view.ViewCompat;

public class SecureAddressBar extends LinearLayout {
    /**
     * Generated once when the class loads and shared by every instance; applyTheme looks the icons
     * up by these ids.
     */
    public static final int SECURE_ID = ViewUtils.generateId();
    public static final int EXTRA_ID = ViewUtils.generateId();
    public static final int MODE_ID = ViewUtils.generateId();
    public static final int TITLE_ID = ViewUtils.generateId();
    public OnLongClickListener itemLongClickListener;
    public OnClickListener itemClickListener;
    public ImageView extraIcon;
    public ImageView secureIcon;
    public ImageView modeIcon;
    public TextView titleView;
    public boolean incognitoEnabled;
    public boolean modeFirst;
    public boolean modeSecond;
    public boolean secure;

    /**
     * True while the alert icon is shown; it makes setSecureCnnection redraw even when secure has
     * not changed.
     */
    public boolean alerting;
    public Runnable resetRunnable = null;
    /**
     * Holds the pulse animator weakly, so cancelAnimation must handle it having been collected.
     */
    public WeakReference animatorRef = null;


    public SecureAddressBar(Context context) {
        this(context, null);
    }

    public SecureAddressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecureAddressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each button is iconButtonWidth wide and fills the bar's height; ico and fallback both go to
     * SkinDrawables.getDrawable, and the icon tint is applied after the drawable is set.
     */
    public final ImageView createIconButton(int id, int ico, int desc,
                                       int fallback, OnClickListener clickListener, OnLongClickListener longClickListener) {
        int minDimension = ActivityUtils.getDimension(getContext(), DimenRes.iconButtonWidth);
        int minPadding = ActivityUtils.getDimension(getContext(), DimenRes.iconButtonPadding);

        ViewBuilder viewBuilder = new ViewBuilder(new ImageView(getContext()),
                new LinearLayout.LayoutParams(minDimension, ViewGroup.LayoutParams.MATCH_PARENT));

        return (ImageView) viewBuilder
                .id(id)
                .contentDescription(desc)
                .padding(minPadding)
                .background(DrawableRes.iconBackground)
                .apply(given -> {
                    ImageView view = (ImageView) given;
                    view.setImageDrawable(SkinDrawables.getDrawable(getContext(), ico, fallback));
                    view.setOnClickListener(clickListener);
                    view.setOnLongClickListener(longClickListener);

                    ViewStyles.applyIconTint(view);
                })
                .build();
    }

    /**
     * Zero width with weight 1 makes the title take all the space the fixed-width icons leave; its
     * text size is given in pixels from ThemeDrawables.getLargeSize.
     */
    public final TextView createTitleView(OnClickListener clickListener, OnLongClickListener longClickListener) {
        ViewBuilder viewBuilder = new ViewBuilder(new TextView(getContext()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));

        return (TextView) viewBuilder
                .id(TITLE_ID)
                .weight(1.0f)
                .background(DrawableRes.titleBackground)
                .apply(given -> {
                    TextView view = (TextView) given;
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    view.setTextColor(ColorResolver.resolveColor(getContext(), ColorRes.textColorPrimary));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(getContext()));
                    view.setText(ResourceIds.defaultTitle);
                    view.setOnClickListener(clickListener);
                    view.setOnLongClickListener(longClickListener);

                    ViewStyles.setRtlTextDirection(view);
                    ViewStyles.setSingleLineFading(view);
                })
                .build();
    }

    public final void cancelAnimation() {
        if (this.animatorRef == null) {
            return;
        }

        // A null result means the animator was already collected, so only the reference is
        // cleared.
        ValueAnimator animator = (ValueAnimator) this.animatorRef.get();
        if (animator == null) {
            this.animatorRef = null;

            return;
        }

        animator.cancel();

        this.animatorRef = null;
    }

    public final void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);

        // Both forwarders read the item listener fields at event time, so listeners set after
        // construction still receive events; with none set, a long click returns false and stays
        // unconsumed.
        OnClickListener clickListener = new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
            }
        };

        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return itemLongClickListener != null && itemLongClickListener.onLongClick(view);
            }
        };

        secureIcon = createIconButton(SECURE_ID, DrawableRes.icConnectionDefault, ResourceIds.descSecureIcon, ResourceIds.skinConnectionDefault, clickListener, longClickListener);
        extraIcon = createIconButton(EXTRA_ID, DrawableRes.icExtra, ResourceIds.descExtraIcon, ResourceIds.skinExtra, clickListener, longClickListener);
        extraIcon.setVisibility(GONE);

        modeIcon = createIconButton(MODE_ID, DrawableRes.icModeDefault, ResourceIds.descModeIcon, ResourceIds.skinModeDefault, clickListener, longClickListener);
        titleView = createTitleView(clickListener, longClickListener);

        // The adding order fixes the layout from start to end: connection icon, title, extra icon,
        // mode icon.
        addView(secureIcon);
        addView(titleView);
        addView(extraIcon);
        addView(modeIcon);
    }

    public boolean isModeFirst() {
        return modeFirst;
    }

    public boolean isAlerting() {
        return alerting;
    }

    public boolean isModeSecond() {
        return modeSecond;
    }

    public final void startPulseAnimation() {
        // Cancelling first ensures only one pulse drives the icon's scale at a time.
        cancelAnimation();

        // The icon grows to 115% and back over 1200 ms; if cancelled midway, the cancel listener
        // snaps it back to scale 1 so no enlarged state is left.
        final ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 1.15f, 1.0f);
        anim.addUpdateListener(animator -> {
            float value = Float.parseFloat(animator.getAnimatedValue().toString());
            secureIcon.setScaleX(value);
            secureIcon.setScaleY(value);
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                secureIcon.setScaleX(1.0f);
                secureIcon.setScaleY(1.0f);
            }
        });

        anim.setInterpolator(ThemeDrawables.createInterpolator());
        anim.setDuration(1200);
        anim.start();

        this.animatorRef = new WeakReference(anim);
    }

    /**
     * Tints the three icons with one color and the title with another; the icons are found by
     * their generated ids, the title through its field.
     */
    public void applyTheme(int iconColor, int textColor) {
        ImageView extra = findViewById(SecureAddressBar.EXTRA_ID);
        ImageView mode = findViewById(SecureAddressBar.MODE_ID);
        ImageView secure = findViewById(SecureAddressBar.SECURE_ID);

        ViewUtils.tintImages(iconColor, extra, mode, secure);

        titleView.setTextColor(textColor);
    }

    /**
     * modeFirst wins when both flags are true, and only when both are false does the default icon
     * return; calling with the current pair does nothing.
     */
    public void setMode(boolean normal, boolean overview) {
        if (normal == modeFirst && overview == modeSecond) {
            return;
        }

        modeFirst = normal;
        modeSecond = overview;
        if (modeFirst) {
            modeIcon.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.icModeFirst, ResourceIds.skinModeFirst));
            modeIcon.setContentDescription(getContext().getString(ResourceIds.descModeIcon));

            return;
        }

        if (modeSecond) {
            modeIcon.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.icModeSecond, ResourceIds.skinModeSecond));
            modeIcon.setContentDescription(getContext().getString(ResourceIds.descModeSecond));

            return;
        }

        modeIcon.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.icModeDefault, ResourceIds.skinModeDefault));
        modeIcon.setContentDescription(getContext().getString(ResourceIds.descModeIcon));
    }

    /**
     * Because the inverted flag forces setSecureCnnection through, this also clears any showing
     * alert, even when the connection icon ends up looking the same.
     */
    public void setIncognitoModeEnabled(boolean incognito) {
        if (incognito == incognitoEnabled) {
            return;
        }

        incognitoEnabled = incognito;

        boolean secure = this.secure;

        // Invert the flag so setSecureCnnection sees a change and redraws the icon
        this.secure = !secure;

        this.setSecureCnnection(secure);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setSecureCnnection(boolean secure) {
        // With no alert showing, an unchanged value is ignored; while alerting, the call always
        // goes through, so the alert is replaced by the connection icon.
        if (!alerting && this.secure == secure) {
            return;
        }

        alerting = false;
        this.secure = secure;

        secureIcon.setContentDescription(getContext().getString(ResourceIds.descSecureIcon));
        // Incognito only changes the icon of a secure connection; an insecure one always shows the
        // default icon.
        if (incognitoEnabled && this.secure) {
            secureIcon.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.icConnectionIncognito, ResourceIds.skinConnectionIncognito));
        } else if (this.secure) {
            secureIcon.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.icConnectionSecure, ResourceIds.skinConnectionSecure));
        } else {
            secureIcon.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.icConnectionDefault, ResourceIds.skinConnectionDefault));
        }

        // Stop a pending alert: its pulse and its scheduled reset
        if (resetRunnable != null) {
            cancelAnimation();

            // Skipped when no alert was ever scheduled; after an alert, the reset runnable stays
            // set until this block clears it.
            secureIcon.removeCallbacks(resetRunnable);
            resetRunnable = null;
        }
    }

    public void setTitle(String title) {
        // Only a differing title is set, so an unchanged title causes no setText call; if the
        // view's text is null, nothing is set.
        if (titleView.getText() != null && !titleView.getText().equals(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Without gone, the icon is reset to full alpha and zero offset and shown or hidden at once,
     * hidden when visible is true. With gone, visible true slides it right by its own width while
     * fading out over 150 ms and hides it at the end; visible false shows it first, then slides
     * and fades it back in.
     */
    public void animateExtraIcon(boolean visible, boolean gone) {
        // Cancelling any running property animation keeps a previous slide from fighting this one
        // or the immediate values set below.
        ViewCompat.animate(extraIcon).cancel();

        if (!gone) {
            extraIcon.setAlpha(1f);
            extraIcon.setTranslationX(0f);
            extraIcon.setVisibility(visible ? GONE : VISIBLE);
        } else {
            if (visible) {
                ViewCompat.animate(extraIcon)
                        .translationX(extraIcon.getWidth())
                        .alpha(0)
                        .setDuration(150L)
                        .setInterpolator(ThemeDrawables.createInterpolator())
                        .withEndAction(() -> extraIcon.setVisibility(GONE))
                        .start();
            } else {
                ViewCompat.animate(extraIcon)
                        .translationX(0)
                        .alpha(1)
                        .setDuration(150L)
                        .setInterpolator(ThemeDrawables.createInterpolator())
                        .withStartAction(() -> extraIcon.setVisibility(VISIBLE))
                        .start();
            }
        }
    }

    public void setSecureState(boolean secure, boolean incognito) {
        // Nothing needs redrawing when secure is unchanged and either the connection is insecure,
        // where incognito has no effect on the icon, or incognito is unchanged too; incognito is
        // still stored. For example, going from insecure to insecure with incognito turning on
        // only records the flag.
        if (this.secure == secure && (!secure || incognitoEnabled == incognito)) {

            incognitoEnabled = incognito;

            return;
        }

        incognitoEnabled = incognito;
        // Inverting secure makes setSecureCnnection see a change and redraw with the new incognito
        // flag.
        this.secure = !secure;
        setSecureCnnection(secure);
    }

    public void setAlerting(boolean alerting) {
        // Clearing an alert that is not showing is ignored; a repeated true restarts the alert and
        // its timer.
        if (!alerting && !this.alerting) {
            return;
        }

        this.alerting = alerting;
        if (!alerting) {
            // Clearing the alert redraws the connection icon through setSecureCnnection, which
            // also cancels the pulse and the pending reset.
            boolean secure = this.secure;
            this.secure = !secure;

            setSecureCnnection(secure);

            return;
        }

        secureIcon.setContentDescription(getContext().getString(ResourceIds.descAlert));
        secureIcon.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.icAlert, ResourceIds.skinAlert));

        // Removing the previous reset keeps a repeated alert from being cleared early by an older
        // timer.
        if (this.resetRunnable != null) {
            secureIcon.removeCallbacks(this.resetRunnable);
        }

        // The alert clears itself after three seconds
        this.resetRunnable = () -> SecureAddressBar.this.setAlerting(false);
        secureIcon.postDelayed(this.resetRunnable, 3000);
        startPulseAnimation();
    }


}
