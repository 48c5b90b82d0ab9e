/*
 * Lays out a horizontal row with a primary icon, a weighted title label, a secondary icon and a
 * tertiary icon. The fields secure, incognito, animating, primaryState and secondaryState decide
 * which drawable and description each icon shows, and setters redraw only when the state really
 * changes. All children route clicks and long clicks through internal listeners to whatever item
 * listeners are set at that moment. Pulsing temporarily swaps the primary icon, scales it, and
 * posts a reset after 3 seconds that restores the security icon through setSecureCnnection.
 */
package unnamed;

import app.resources.ids.DimenRes;
import builder.ViewBuilder;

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

import java.lang.ref.WeakReference;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class IncognitoIndicatorView extends LinearLayout {
    /**
     * True while the pulsing icon is shown. setSecureCnnection clears it whenever it redraws the
     * security icon.
     */
    public boolean animating;
    public ImageView primaryIcon, secondaryIcon, tertiaryIcon;
    public boolean secure, primaryState, secondaryState, incognito;
    public TextView label;
    public View.OnLongClickListener itemLongClickListener;
    public View.OnClickListener itemClickListener;
    /**
     * The delayed callback posted by setPulsing. It is removed and cleared when the security icon
     * is restored, so it never fires after that point.
     */
    public Runnable pendingReset = null;
    /**
     * Holds the running pulse animator weakly. cancelAnimation treats a cleared reference the same
     * as having no animator.
     */
    public WeakReference animatorRef = null;

    public IncognitoIndicatorView(Context context) {
        this(context, null);
    }

    public IncognitoIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncognitoIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * These ids are generated once per class and shared by every instance. applyTheme looks the
     * icons up by these ids.
     */
    public static final int primaryIconId = ViewUtils.generateViewId();

    public static final int secondaryIconId = ViewUtils.generateViewId();

    public static final int tertiaryIconId = ViewUtils.generateViewId();

    public static final int labelId = ViewUtils.generateViewId();


    public static View.OnClickListener getOnItemClickListener(IncognitoIndicatorView view) {
        return view.itemClickListener;
    }

    public static View.OnLongClickListener getOnItemLongClickListener(IncognitoIndicatorView view) {
        return view.itemLongClickListener;
    }

    public static ImageView getPrimaryIcon(IncognitoIndicatorView view) {
        return view.primaryIcon;
    }


    /**
     * Each icon has a fixed width taken from a dimension resource, fills the row's height, gets
     * horizontal padding, and has both forwarding listeners attached.
     */
    public final ImageView createIcon(int id, int imageRes, int contentDescriptionRes, int imageTintAttr, View.OnClickListener clickListener, OnLongClickListener longClickListener) {
        return (ImageView) (new ViewBuilder(new ImageView(getContext()), new LayoutParams(DimenUtils.getPixelSize(getContext(), DimenRes.iconWidth), LayoutParams.MATCH_PARENT)))
                .setId(id)
                .setContentDescriptionRes(contentDescriptionRes)
                .setPaddingHorizontal(DimenUtils.getPixelSize(getContext(), DimenRes.iconPaddingHorizontal))
                .setBackgroundResource(ResourceIds10.iconBackground)
                .applyTo((view) -> {
                    ImageView imageView = (ImageView) view;

                    imageView.setImageDrawable(SkinDrawables.getDrawable(getContext(), imageRes, imageTintAttr));
                    imageView.setOnClickListener(clickListener);
                    imageView.setOnLongClickListener(longClickListener);
                    ViewStyles.applyIconStyle(imageView);
                })
                .getView();
    }

    /**
     * A zero width with weight 1 makes the label fill all the space the icons leave free.
     */
    public final TextView createLabel(View.OnClickListener clickListener, OnLongClickListener longClickListener) {
        return (TextView) (new ViewBuilder(new TextView(getContext()), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)))
                .setId(labelId)
                .setLayoutWeight(1.0F)
                .setBackgroundResource(ResourceIds10.labelBackground)
                .applyTo((view) -> {
                    TextView textView = (TextView) view;

                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(ColorUtils2.resolveColor(getContext(), ThemeAttrs.titleTextColor));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.titleTextSize(getContext()));
                    // The label starts with the default title, which setTitle later compares
                    // against.
                    textView.setText(ResourceIds7.defaultTitle);
                    textView.setOnClickListener(clickListener);
                    textView.setOnLongClickListener(longClickListener);
                    ViewStyles.applyTextStyle(textView);
                    ViewStyles.applyLabelStyle(textView);
                })
                .getView();
    }

    /**
     * Cancelling the animator triggers its onAnimationCancel, which resets the primary icon's
     * scale to 1.
     */
    public final void cancelAnimation() {
        if (this.animatorRef == null) {
            return;
        }

        ValueAnimator animator = (ValueAnimator) this.animatorRef.get();
        if (animator == null) {
            this.animatorRef = null;
        } else {
            animator.cancel();
            this.animatorRef = null;
        }
    }

    public final void initViews() {
        // Orientation 0 is LinearLayout.HORIZONTAL.
        this.setOrientation(0);
        // The item listener is looked up at click time, so a listener set after construction still
        // takes effect. While none is set, clicks are ignored.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void handleClick(View view) {
                if (IncognitoIndicatorView.getOnItemClickListener(IncognitoIndicatorView.this) != null) {
                    IncognitoIndicatorView.getOnItemClickListener(IncognitoIndicatorView.this).onClick(view);
                }

            }
        };
        android.view.View.OnLongClickListener longClickListener = new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long click is consumed only when a listener exists and that listener itself
                // returns true.
                return IncognitoIndicatorView.getOnItemLongClickListener(IncognitoIndicatorView.this) != null && IncognitoIndicatorView.getOnItemLongClickListener(IncognitoIndicatorView.this).onLongClick(view);
            }
        };
        // The primary icon starts with the insecure drawable, which matches the initial secure
        // value of false.
        this.primaryIcon = this.createIcon(primaryIconId, ResourceIds10.insecureIcon, ResourceIds7.securityIconDescription, ResourceIds7.insecureIconLabel, clickListener, longClickListener);
        this.secondaryIcon = this.createIcon(secondaryIconId, ResourceIds10.secondaryIcon, ResourceIds7.secondaryIconDescription, ResourceIds7.secondaryIconLabel, clickListener, longClickListener);
        // The secondary icon starts hidden, and animateSecondary later shows or hides it.
        this.secondaryIcon.setVisibility(View.GONE);
        this.tertiaryIcon = this.createIcon(tertiaryIconId, ResourceIds10.tertiaryIcon, ResourceIds7.tertiaryIconDescription, ResourceIds7.tertiaryIconLabel, clickListener, longClickListener);
        this.label = this.createLabel(clickListener, longClickListener);
        // The order of addView sets the visual order: primary icon, label, secondary icon,
        // tertiary icon.
        this.addView(this.primaryIcon);
        this.addView(this.label);
        this.addView(this.secondaryIcon);
        this.addView(this.tertiaryIcon);
    }


    public boolean isPrimaryState() {
        return this.primaryState;
    }

    public boolean isAnimating() {
        return this.animating;
    }

    public boolean isSecondaryState() {
        return this.secondaryState;
    }


    public final void startPulseAnimation() {
        this.cancelAnimation();
        // The scale goes 1 → 1.15 → 1 over 1200 ms, so the icon grows by 15% and returns to normal
        // size.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0F, 1.15F, 1.0F});
        animator.addUpdateListener((updated) -> {
            // The animated value is a Float and is parsed back from its string form before being
            // applied to both axes.
            float scale = Float.parseFloat(updated.getAnimatedValue().toString());
            this.primaryIcon.setScaleX(scale);
            this.primaryIcon.setScaleY(scale);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator cancelled) {
                IncognitoIndicatorView.getPrimaryIcon(IncognitoIndicatorView.this).setScaleX(1.0F);
                IncognitoIndicatorView.getPrimaryIcon(IncognitoIndicatorView.this).setScaleY(1.0F);
            }
        });
        animator.setInterpolator(ThemeDrawables.defaultInterpolator());
        animator.setDuration(1200L);
        animator.start();
        // The animator is stored only after it starts, so a later cancelAnimation or
        // startPulseAnimation can stop it.
        this.animatorRef = new WeakReference(animator);
    }

    public void applyTheme(int iconColor, int textColor) {
        // Three icons are tinted through their generated ids, and the label gets its own text
        // colour.
        ViewUtils.tintImages(iconColor, (ImageView) this.findViewById(secondaryIconId), (ImageView) this.findViewById(tertiaryIconId), (ImageView) this.findViewById(primaryIconId));
        this.label.setTextColor(textColor);
    }

    public void setTertiaryState(boolean primaryState, boolean secondaryState) {
        // Nothing happens when neither flag changes. When both flags are true, primaryState wins
        // and secondaryState is ignored for the drawable.
        if (primaryState == this.primaryState && secondaryState == this.secondaryState) {
            return;
        }
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
        if (primaryState) {
            this.tertiaryIcon.setImageDrawable(SkinDrawables.getDrawable(this.getContext(), ResourceIds10.tertiaryPrimaryStateIcon, ResourceIds7.tertiaryPrimaryStateLabel));
            this.tertiaryIcon.setContentDescription(this.getContext().getString(ResourceIds7.tertiaryIconDescription));
        } else {
            ImageView imageView = this.tertiaryIcon;

            if (secondaryState) {
                imageView.setImageDrawable(SkinDrawables.getDrawable(this.getContext(), ResourceIds10.tertiarySecondaryStateIcon, ResourceIds7.tertiarySecondaryStateLabel));
                this.tertiaryIcon.setContentDescription(this.getContext().getString(ResourceIds7.tertiarySecondaryStateDescription));
            } else {
                imageView.setImageDrawable(SkinDrawables.getDrawable(this.getContext(), ResourceIds10.tertiaryIcon, ResourceIds7.tertiaryIconLabel));
                this.tertiaryIcon.setContentDescription(this.getContext().getString(ResourceIds7.tertiaryIconDescription));
            }
        }

    }

    public void setIncognitoModeEnabled(boolean incognito) {
        if (incognito == this.incognito) {
            return;
        }
        this.incognito = incognito;
        // Flipping this.secure and then passing the old value guarantees that setSecureCnnection
        // sees a change and redraws. For example, with secure true and incognito just enabled,
        // this.secure becomes false, the call with true differs, and the icon becomes
        // secureIncognitoIcon.
        boolean secure = this.secure;
        this.secure = !secure;
        this.setSecureCnnection(secure);
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    public void setSecureCnnection(boolean secure) {
        // A redraw happens when the value changes or while pulsing. Clearing animating here is
        // what ends the pulse display.
        if (this.animating || this.secure != secure) {
            this.animating = false;
            this.secure = secure;
            this.primaryIcon.setContentDescription(this.getContext().getString(ResourceIds7.securityIconDescription));
            // The incognito variant is chosen only for a secure state. An insecure state shows the
            // same icon whether incognito is on or off.
            if (this.incognito && this.secure) {
                this.primaryIcon.setImageDrawable(SkinDrawables.getDrawable(this.getContext(), ResourceIds10.secureIncognitoIcon, ResourceIds7.secureIncognitoIconLabel));
            } else if (this.secure) {
                this.primaryIcon.setImageDrawable(SkinDrawables.getDrawable(this.getContext(), ResourceIds10.secureIcon, ResourceIds7.secureIconLabel));
            } else {
                this.primaryIcon.setImageDrawable(SkinDrawables.getDrawable(this.getContext(), ResourceIds10.insecureIcon, ResourceIds7.insecureIconLabel));
            }

            // A pending reset means a pulse is in progress. Stopping the animation and removing
            // the callback keeps the delayed setPulsing(false) from firing after the icon has
            // already been restored.
            if (this.pendingReset != null) {
                this.cancelAnimation();
                this.primaryIcon.removeCallbacks(this.pendingReset);
                this.pendingReset = null;
            }

        }
    }

    public void setTitle(String title) {
        // The label is updated only when the new title differs from the current text.
        if (this.label.getText() != null && !this.label.getText().equals(title)) {
            this.label.setText(title);
        }
    }

    public void animateSecondary(boolean isVisible, boolean isAnimated) {
        // Any animation already running on the secondary icon is cancelled before the new one
        // starts.
        ViewAnimator.of(this.secondaryIcon).cancel();
        if (!isAnimated) {
            // Without animation, isVisible true sets GONE and false sets VISIBLE.
            this.secondaryIcon.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            this.secondaryIcon.setAlpha(1.0F);
            this.secondaryIcon.setTranslationX(0.0F);
        } else {
            ImageView imageView = this.secondaryIcon;

            if (isVisible) {
                // With isVisible true, the icon slides right by its own width while fading to
                // transparent over 150 ms, and becomes GONE at the end.
                ViewAnimator.of(imageView)
                        .translationX(this.secondaryIcon.getWidth())
                        .alpha(0.0F)
                        .duration(150L)
                        .interpolator(ThemeDrawables.defaultInterpolator())
                        .withEndAction(() -> {
                            this.secondaryIcon.setVisibility(View.GONE);
                        })
                        .start();
            } else {
                // With isVisible false, the icon becomes VISIBLE at the start, then slides back to
                // its resting position and fades to fully opaque.
                ViewAnimator.of(imageView)
                        .translationX(0.0F)
                        .alpha(1.0F)
                        .duration(150L)
                        .interpolator(ThemeDrawables.defaultInterpolator())
                        .withStartAction(() -> {
                            this.secondaryIcon.setVisibility(View.VISIBLE);
                        })
                        .start();
            }

        }
    }


    public void setIncognitoState(boolean secure, boolean incognito) {
        // The icon needs no change when secure is unchanged and either the state is insecure or
        // incognito is unchanged, so only the incognito flag is stored.
        if (this.secure == secure && (!secure || this.incognito == incognito)) {
            this.incognito = incognito;
        } else {
            this.incognito = incognito;
            // Uses the same flip as setIncognitoModeEnabled, forcing setSecureCnnection to redraw
            // with the new incognito value.
            this.secure = !secure;
            this.setSecureCnnection(secure);
        }
    }

    public void setPulsing(boolean animating) {
        // Calling setPulsing(false) while not pulsing does nothing.
        if (animating || this.animating) {
            this.animating = animating;
            if (animating) {
                this.primaryIcon.setContentDescription(this.getContext().getString(ResourceIds7.pulsingIconDescription));
                this.primaryIcon.setImageDrawable(SkinDrawables.getDrawable(this.getContext(), ResourceIds10.pulsingIcon, ResourceIds7.pulsingIconLabel));
                // Calling this again while already pulsing replaces the previous reset, so only
                // one delayed reset is ever pending and the 3-second timer restarts.
                if (this.pendingReset != null) {
                    this.primaryIcon.removeCallbacks(this.pendingReset);
                }

                this.pendingReset = () -> {
                    this.setPulsing(false);
                };
                // The reset is posted on primaryIcon so that removeCallbacks on the same view can
                // withdraw it.
                this.primaryIcon.postDelayed(this.pendingReset, 3000L);
                // startPulseAnimation cancels any earlier pulse before starting a new one.
                this.startPulseAnimation();
            } else {
                // animating is already false by this point, so the flip makes setSecureCnnection
                // see a change. It then restores the security icon, cancels the animation and
                // drops the pending reset.
                boolean secure = this.secure;
                this.secure = !secure;
                this.setSecureCnnection(secure);
            }

        }
    }

}
