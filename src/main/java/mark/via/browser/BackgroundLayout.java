package mark.via.browser;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.ProgressBarAnimator;

import androidx.core.view.ViewCompat;

import mark.via.common.widget.FitImageView;

import app.di.AppAccessor;

import resources.BaseItem;
import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.ThemeManager;

import ui.ThemeDrawables;

import app.util.BlurHelper;

/**
 * Root browser layout. It has one RelativeLayout child holding the page views and panels, and an
 * optional background image view that is inserted beneath it at index 0.
 */
public class BackgroundLayout extends FrameLayout {
    public RelativeLayout rootLayout;

    /** Content container */
    public FrameLayout contentLayout;

    /** Progress indicator shown during page loading */
    public ProgressBar progressBar;
    public ProgressBarAnimator progressController;

    /** Semi-transparent overlay shown when UI is dimmed */
    public View maskView;

    public FrameLayout overlayLayout;

    public LinearLayout topPanel;

    public LinearLayout bottomPanel;

    public ImageView actionImage;

    /** Manages window background (color, image, and filter). */
    public ThreeLayerColorDrawable background = new ThreeLayerColorDrawable();

    /** Background image view, present only while the background image is enabled */
    public ImageView backgroundImage;

    /**
     * Initializes BackgroundLayout for the given context.
     * Sets up all UI subviews and registers the background with the theme manager.
     *
     * @param context The Android context
     */
    public BackgroundLayout(Context context) {
        super(context);
        initViews();
    }

    public boolean isFiltered() {
        return background.hasImage();
    }


    /** Hides the semi-transparent mask overlay */
    public boolean hideMask() {
        // Returns false if the mask is already GONE, and true only when a fade-out is started.
        if (maskView.getVisibility() == View.GONE) {
            return false;
        }

        // Undoes the focus block that showMask places on the content.
        contentLayout.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Visibility becomes GONE only when the fade ends.
        ViewCompat.animate(maskView)
                .alpha(0f)
                .setDuration(getResources().getInteger(BaseItem.animation_duration))
                .withEndAction(() -> maskView.setVisibility(View.GONE))
                .start();
        BlurHelper.clearViewBlur(contentLayout, backgroundImage);
        return true;
    }


    /** Initializes all views and adds them to the root layout */
    public final void initViews() {
        // rootLayout fills this FrameLayout. Every view built below is added to it.
        rootLayout = (RelativeLayout) new ViewBuilder(new RelativeLayout(getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        // Positioned by the top_panel and bottom_panel ids, so those ids must stay on the panels
        // built later. RelativeLayout resolves id rules at layout time, so creation order does not
        // matter.
        contentLayout = (FrameLayout) new ViewBuilder(new FrameLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .id(IdRes.content_layout)
                .alignTo(32, IdRes.top_panel)
                .alignTo(64, IdRes.bottom_panel)
                .enabled(true)
                .build();

        // Progress indicator
        progressBar = (ProgressBar) new ViewBuilder(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .padding(TypedValue.COMPLEX_UNIT_DIP, 3)
                .alignTo(32, IdRes.top_panel)
                .enabled(true)
                .backgroundColor(0)
                .initCallback(v -> {
                    // Starts hidden and determinate with max 100, so setProgress takes a
                    // percentage.
                    ProgressBar bar = (ProgressBar) v;
                    bar.setProgress(0);
                    bar.setMax(100);
                    bar.setIndeterminate(false);
                    bar.setVisibility(View.GONE);
                    bar.setProgressDrawable(ThemeDrawables.createSeekBarDrawable(getContext()));
                })
                .build();

        // Semi-transparent mask overlay
        Drawable maskBgDrawable = new com.valmeno.support.utils.DrawableBuilder()
                .primaryColor(ActivityUtils.resolveColor(getContext(), ColorRes2.mask_color))
                .secondaryColor(0x70808080)
                .create();

        maskView = new ViewBuilder(new View(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .id(IdRes.mask_view)
                .alignTo(32, IdRes.top_panel)
                .alignTo(64, IdRes.bottom_panel)
                .enabled(true)
                .contentDescription(ResourceIds.mask_description)
                .background(maskBgDrawable)
                .initCallback(v -> {
                    // Starts transparent and GONE, so the first showMask fades in from alpha 0.
                    View view = (View) v;
                    view.setAlpha(0f);
                    view.setVisibility(View.GONE);
                })
                .build();

        overlayLayout = (FrameLayout) new ViewBuilder(new FrameLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .id(IdRes.overlay_layout)
                .alignTo(32, IdRes.top_panel)
                .alignTo(64, IdRes.bottom_panel)
                .build();

        topPanel = (LinearLayout) new ViewBuilder(new LinearLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(IdRes.top_panel)
                .initCallback(v -> {
                    LinearLayout layout = (LinearLayout) v;
                    layout.setOrientation(LinearLayout.VERTICAL);
                })
                .build();

        int bottomPanelBgColor = ColorUtils.getColor(getContext(), ColorRes.bottom_panel_background);

        bottomPanel = (LinearLayout) new ViewBuilder(new LinearLayout(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(IdRes.bottom_panel)
                .alignParent(128)
                .backgroundColor(bottomPanelBgColor)
                .initCallback(v -> {
                    LinearLayout layout = (LinearLayout) v;
                    layout.setOrientation(LinearLayout.VERTICAL);
                })
                .build();

        actionImage = (ImageView) new ViewBuilder(new ImageView(getContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .minWidth(ActivityUtils.getDimension(getContext(), DimenRes.action_min_width))
                .minHeight(ActivityUtils.getDimension(getContext(), DimenRes.action_min_height))
                .margin(TypedValue.COMPLEX_UNIT_DIP, 20)
                .contentDescription(ResourceIds.action_description)
                .alignParent(144)
                .padding(ActivityUtils.getDimension(getContext(), DimenRes.action_padding))
                .imageResource(DrawableRes.action_icon)
                .initCallback(v -> {
                    ImageView view = (ImageView) v;
                    view.setVisibility(View.INVISIBLE);
                    ViewUtils.tintImages(-1, view);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setElevation(ViewUtils.dpToPx(getContext(), 12.0F));
                    }
                })
                .build();

        // Children draw in the order they are added. The mask covers the content and progress bar,
        // and the overlay, panels and action image draw above the mask.
        rootLayout.addView(contentLayout);
        rootLayout.addView(progressBar);
        rootLayout.addView(maskView);
        rootLayout.addView(overlayLayout);
        rootLayout.addView(topPanel);
        rootLayout.addView(bottomPanel);
        rootLayout.addView(actionImage);
        // Until setBackgroundImageEnabled(true) runs, rootLayout is the only child.
        addView(rootLayout);

        progressController = new ProgressBarAnimator(progressBar);

        // Each time the resolver is replaced through copyWithFillColor, the new instance is
        // registered again the same way.
        ThemeManager.get().register(background);
    }

    /**
     * Sets the background color.
     * The window background is only changed while the background image is enabled.
     *
     * @param color The color to apply (0 to use the configured window color, or the accent color if none is set)
     * @param force When true, only the stored color is updated
     */
    public void setWindowBackgroundColor(int color, boolean force) {
        // The stored color is updated even when force is true or no image view exists.
        background.setBorderColor(color);

        // Only image mode paints the window with a plain color. In window mode the resolver itself
        // is the window drawable.
        if (!force && backgroundImage != null) {
            Window window = ViewUtils.getWindow(getContext());
            if (window != null) {
                // 0 means no color was given. The configured window color is used instead, and a
                // configured value of -1 falls back to the accent color.
                if (color == 0x0) {
                    color = AppAccessor.getPreferences().getBackgroundColor();
                    if (color == -1) {
                        color = ThemeDrawables.getAccentColor(getContext());
                    }
                }
                window.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
    }

    /**
     * Shows the semi-transparent mask overlay.
     * Fades in the mask; when blur is applied the mask is only half opaque.
     */
    public boolean showMask() {
        // A hideMask fade-out still running (focus no longer blocked) is turned back into a
        // fade-in; starting it cancels the fade-out and its GONE end action.
        if (maskView.getVisibility() == View.VISIBLE
                && contentLayout.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            return false;
        }

        // Blocks focus in the content and drops any focus it holds, so input does not reach views
        // under the mask.
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        contentLayout.clearFocus();

        // If blur was applied, the mask stops at half opacity so the blurred content stays
        // visible.
        float alpha = BlurHelper.applyViewBlur(contentLayout, backgroundImage) ? 0.5f : 1.0f;

        // Made VISIBLE when the animation starts, so the fade-in can be seen.
        ViewCompat.animate(maskView)
                .alpha(alpha)
                .setDuration(getResources().getInteger(BaseItem.animation_duration))
                .withStartAction(() -> maskView.setVisibility(View.VISIBLE))
                .start();

        return true;
    }


    /**
     * Sets the mask overlay color.
     * Transparent when true, semi-transparent gray when false.
     *
     * @param dimmed Whether to make the mask transparent
     */
    public void setMaskDimmed(boolean dimmed) {
        // true gives a fully transparent mask (0). false gives the gray 0x70808080.
        int targetColor = dimmed ? 0 : 0x70808080;

        // Avoid unnecessary drawable replacement if color is unchanged
        Drawable currentBg = maskView.getBackground();
        if (currentBg instanceof ColorDrawable) {
            if (((ColorDrawable) currentBg).getColor() == targetColor) {
                return;
            }
        }

        // This replaces the builder drawable set in initViews with a plain ColorDrawable.
        maskView.setBackgroundColor(targetColor);
    }

    /**
     * Switches between drawing the background in an image view and on the window.
     * When enabled, the background is shown in an image view at the bottom layer.
     * When disabled, the image view is removed and the background is set on the window.
     *
     * @param enable Whether to enable background image mode
     */
    public void setBackgroundImageEnabled(boolean enable) {
        if (enable) {
            // The image view is created once and reused. Index 0 puts it below rootLayout.
            if (backgroundImage == null) {
                backgroundImage = new FitImageView(getContext());
                backgroundImage.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                ));
                addView(backgroundImage, 0); // Insert at index 0 (bottom layer)
            }

            // Check if we already set this background to avoid unnecessary operations
            if (background != backgroundImage.getDrawable()) {
                // backgroundImage is already non-null here, so the window gets a plain color
                // behind the image. The resolver is rebuilt with the current accent color and
                // re-registered before it is shown.
                setWindowBackgroundColor(background.getBorderColor(), false);
                background = background.copyWithFillColor(ThemeDrawables.getAccentColor(getContext()));
                ThemeManager.get().register(background);
                backgroundImage.setImageDrawable(background);
                ((FitImageView) backgroundImage).refreshBounds();
                logging.Logger.debug("set view background");
            }
        } else {
            // Remove the background image when disabled
            if (backgroundImage != null) {
                // Clears the view's background before it is detached.
                ViewUtils.setBackgroundDrawable(backgroundImage, null);
                ViewGroup parent = (ViewGroup) backgroundImage.getParent();
                if (parent != null) {
                    parent.removeView(backgroundImage);
                }
                // null marks window mode for setWindowBackgroundColor, setWindowBackgroundImage
                // and the blur calls.
                backgroundImage = null;
            }

            // Nothing is applied to the window when no window is found.
            Window window = ViewUtils.getWindow(getContext());
            if (window != null) {
                // Only apply if the window does not already show this background
                if (background != window.getDecorView().getBackground()) {
                    // Runs only when the decor view does not already show this resolver instance.
                    background = background.copyWithFillColor(ThemeDrawables.getAccentColor(getContext()));
                    ThemeManager.get().register(background);
                    window.setBackgroundDrawable(background);
                    logging.Logger.debug("set window background");
                }
            }
        }
    }

    /**
     * Sets blur effect on the layout.
     *
     * @param enable Whether to enable blur effect
     */
    public void setBlurEnabled(boolean enable) {
        BlurHelper.setViewBlur(this, enable);
    }

    /**
     * Reapplies the progress drawable for the current theme.
     *
     * @param enabled Whether night mode is enabled
     */
    public void setNightModeEnabled(boolean enabled) {
        // enabled is not read. The drawable is rebuilt from the context's current theme.
        progressBar.setProgressDrawable(ThemeDrawables.createSeekBarDrawable(getContext()));
    }

    /**
     * Sets the progress bar value (0-100).
     *
     * @param progress The progress value (0-100)
     */
    public void setProgress(int progress) {
        // The bar's max is 100.
        progressController.setProgress(progress);
    }

    /**
     * Sets the window background image.
     *
     * @param drawable The image drawable to set
     */
    public void setWindowBackgroundImage(Drawable drawable) {
        // The image is kept in the resolver in both modes. Bounds are refreshed only while the
        // image view exists.
        background.setImage(drawable);

        if (backgroundImage instanceof FitImageView) {
            ((FitImageView) backgroundImage).refreshBounds();
        }
    }

    /**
     * Sets the filter color applied over the background.
     *
     * @param color The ARGB color to use as filter
     */
    public void setWindowFilterColor(int color) {
        background.setFillColor(color);
    }
}
