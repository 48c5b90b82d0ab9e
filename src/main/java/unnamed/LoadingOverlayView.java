/*
 * Builds a layered loading screen and controls its dimming overlay, progress bar and background.
 * The constructor runs initViews, which fills every view field, so all other methods assume those
 * fields are set. A RelativeLayout holds the content, a thin progress bar, a black overlay, a
 * container, header, footer and logo; on API 31 and above a BackgroundView sits behind that
 * layout. The shared backgroundState drawable is shown either in that BackgroundView or as the
 * window background, and the setter methods change its layers. showOverlay and hideOverlay fade
 * the overlay in and out and switch whether content children can take focus.
 */
package unnamed;

import app.di.AppAccessor;
import app.resources.ids.DimenRes;
import resources.BaseItem;
import builder.ViewBuilder;

import logging.Logger;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import ui.ThemeDrawables;
import com.valmeno.support.utils.ViewUtils;

public class LoadingOverlayView extends FrameLayout {

    public RelativeLayout rootLayout;
    public ContentView contentView;
    public ProgressBar progressBar;
    /**
     * Dimming layer: black, created at alpha 0 and GONE, and made visible only between the start
     * of showOverlay's fade and the end of hideOverlay's fade.
     */
    public View overlay;
    /**
     * Stays null below API 31, and applyWindowColor, applyBackground and setWindowBackgroundImage
     * each branch on that null.
     */
    public BackgroundView backgroundView;
    public FrameLayout container;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public ImageView logoImage;
    /**
     * Built last in initViews from progressBar; setProgress goes through it rather than to the
     * bar.
     */
    public ProgressBarAnimator progressController;

    /**
     * Holds the filter colour, window colour and custom image; applyBackground compares this exact
     * object with what is on screen to skip repeated work, and on older versions replaces it with
     * a copy.
     */
    public ColorLayerDrawable backgroundState = new ColorLayerDrawable();

    public LoadingOverlayView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Only asks backgroundState, where setWindowBackgroundImage stores the image.
     */
    public boolean hasBackgroundImage() {
        return backgroundState.hasCustomDrawable();
    }

    /**
     * Returns false when the overlay is already GONE, so callers can tell whether anything
     * changed.
     */
    public boolean hideOverlay() {
        if (overlay.getVisibility() == GONE) {
            return false;
        }

        // Content children may take focus again as soon as the fade starts, although the overlay
        // stays VISIBLE until the animation ends.
        contentView.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        ViewAnimator.animate(overlay)
                .alpha(0.0f)
                .duration(getResources().getInteger(BaseItem.animDuration))
                .onEnd(() -> {
                    if (contentView.getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
                        overlay.setVisibility(GONE);
                    }
                })
                .start();

        return true;
    }

    /**
     * Views are created first and added to rootLayout afterwards, because the header and footer
     * ids used in the layout rules must be set before the views are laid out together.
     */
    public final void initViews() {
        int headerId = ResourceIds4.header;
        int footerId = ResourceIds4.footer;
        int contentId = ResourceIds4.content;
        int containerId = ResourceIds4.container;
        int overlayId = ResourceIds4.overlay;

        rootLayout = new ViewBuilder<>(new RelativeLayout(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .getView();

        // 32 and 64 are the anchor's rule flags relative to the header and footer
        contentView = new ViewBuilder<>(new ContentView(getContext()), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .setId(contentId)
                .addRules(32, headerId)
                .addRules(64, footerId)
                .setAlignWithParent(true)
                .getView();

        // Horizontal, determinate bar that starts hidden, uses the same header rule as
        // contentView, and takes a gradient drawable built from the current theme.
        progressBar = new ViewBuilder<>(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setHeightDp(1, 3)
                .addRules(32, headerId)
                .setAlignWithParent(true)
                .setBackgroundColor(Color.TRANSPARENT)
                .applyTo(v -> {
                    v.setProgress(0);
                    // With a max of 100, the values passed to setProgress are read against a range
                    // of 0 to 100.
                    v.setMax(100);
                    v.setIndeterminate(false);
                    v.setVisibility(GONE);
                    v.setProgressDrawable(ThemeDrawables.createGradientSliderDrawable(getContext()));
                })
                .getView();

        // Uses the same header and footer rules as contentView so the dim layer covers the same
        // region, and it starts fully transparent and GONE until showOverlay runs.
        overlay = new ViewBuilder<>(new View(getContext()), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .setId(overlayId)
                .setBackgroundColor(Color.BLACK)
                .addRules(32, headerId)
                .addRules(64, footerId)
                .setAlignWithParent(true)
                .setContentDescriptionRes(ResourceIds7.overlayContentDescription)
                .applyTo(v -> {
                    v.setAlpha(0f);
                    v.setVisibility(GONE);
                })
                .getView();

        container = new ViewBuilder<>(new FrameLayout(getContext()), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .setId(containerId)
                .addRules(32, headerId)
                .addRules(64, footerId)
                .getView();

        headerLayout = new ViewBuilder<>(new LinearLayout(getContext()), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(headerId)
                .applyTo(v -> v.setOrientation(LinearLayout.VERTICAL))
                .getView();

        footerLayout = new ViewBuilder<>(new LinearLayout(getContext()), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(footerId)
                .setAlignment(128)
                .setBackgroundColor(ColorUtils2.resolveColor(getContext(), ThemeAttrs.footerColor))
                .applyTo(v -> v.setOrientation(LinearLayout.VERTICAL))
                .getView();

        // The logo starts INVISIBLE, so it keeps its layout space; it is tinted white and raised
        // by 12dp of elevation.
        logoImage = new ViewBuilder<>(new ImageView(getContext()), new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                .setHeight(ResourceUtils.getDimenPx(getContext(), DimenRes.iconHeight))
                .setWidth(ResourceUtils.getDimenPx(getContext(), DimenRes.iconWidth))
                .setPaddingAllDp(1, 20)
                .setContentDescriptionRes(ResourceIds7.logoContentDescription)
                .setAlignment(144)
                .setMarginStart(ResourceUtils.getDimenPx(getContext(), DimenRes.iconMarginStart))
                .setBackgroundResource(ResourceIds10.logoBackground)
                .applyTo(v -> {
                    v.setVisibility(INVISIBLE);
                    ViewUtils.tintImages(Color.WHITE, v);
                    v.setElevation(ViewUtils.dpToPx(getContext(), 12f));
                })
                .getView();

        // Later children draw above earlier ones, so the overlay sits over content and progress
        // bar while container, header, footer and logo stay above the overlay.
        rootLayout.addView(contentView);
        rootLayout.addView(progressBar);
        rootLayout.addView(overlay);
        rootLayout.addView(container);
        rootLayout.addView(headerLayout);
        rootLayout.addView(footerLayout);
        rootLayout.addView(logoImage);

        // Added before rootLayout so the background view draws behind everything; below API 31
        // backgroundState is used as the window background instead.
        if (Build.VERSION.SDK_INT >= 31) {
            backgroundView = new BackgroundView(getContext());
            addView(backgroundView);
        }

        addView(rootLayout);

        progressController = new ProgressBarAnimator(progressBar);
    }

    /**
     * The colour is always stored in layer 2; the view and the window are only updated when
     * ignoreView is false, a BackgroundView exists and a window is found.
     */
    public void applyWindowColor(int color, boolean ignoreView) {
        backgroundState.setLayer2Color(color);

        if (ignoreView || backgroundView == null) {
            return;
        }

        Window win = ViewUtils.getWindowOf(getContext());

        if (win == null) {
            return;
        }

        // fall back to the stored window color, then to the theme's primary color
        int bgColor = color;

        // A transparent input means no colour was given, and a stored value of -1 is treated as
        // unset, which leads on to the theme's primary colour.
        if (bgColor == Color.TRANSPARENT) {
            bgColor = AppAccessor.getSettings().getWindowColor();

            if (bgColor == -1) {
                bgColor = ThemeDrawables.getPrimaryColor(getContext());
            }
        }

        // Any colour with alpha below 255, for example one with alpha 0x80, is blended over the
        // primary colour, so the view and window always receive an opaque colour.
        if (Color.alpha(bgColor) < 255) {
            bgColor = ColorBlending.compositeColors(bgColor, ThemeDrawables.getPrimaryColor(getContext()));
        }

        backgroundView.setBackgroundColor(bgColor);
        // The view and the window get the same colour so they match behind the content.
        win.setBackgroundDrawable(new ColorDrawable(bgColor));
    }

    /**
     * Returns false if the overlay is already shown and not fading out; otherwise it blocks and
     * clears focus in the content, so input stops reaching views under the dim layer.
     */
    public boolean showOverlay() {
        if (overlay.getVisibility() == VISIBLE
                && contentView.getDescendantFocusability() == FOCUS_BLOCK_DESCENDANTS) {
            return false;
        }

        contentView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        contentView.clearFocus();
        // Visibility is set when the fade starts so the rise from 0 to 0.12 alpha can be seen.
        ViewAnimator.animate(overlay)
                .alpha(0.12f)
                .duration(getResources().getInteger(BaseItem.animDuration))
                .onStart(() -> overlay.setVisibility(VISIBLE))
                .start();

        return true;
    }

    /**
     * Each branch first checks whether backgroundState is already shown, so repeated calls do
     * nothing.
     */
    public void applyBackground() {
        if (backgroundView != null) {
            if (backgroundState == backgroundView.getDrawable()) {
                return;
            }

            // Passing false makes applyWindowColor update the view and window from the stored
            // layer 2 colour before the drawable is attached.
            applyWindowColor(backgroundState.getLayer2Color(), false);
            backgroundView.setImageDrawable(backgroundState);
            backgroundView.refresh();
            Logger.log("set view background");
        } else {
            Window win = ViewUtils.getWindowOf(getContext());

            if (win == null) {
                return;
            }

            if (backgroundState == win.getDecorView().getBackground()) {
                return;
            }

            // The copy replaces the field, so later colour and image setters change the drawable
            // that now backs the window, and the decor view check above matches on the next call.
            backgroundState = backgroundState.copyWithColor(ThemeDrawables.getPrimaryColor(getContext()));
            win.setBackgroundDrawable(backgroundState);
            Logger.log("set window background");
        }
    }

    /**
     * Rebuilds the progress drawable so it takes colours from the context's current theme.
     */
    public void setNightModeEnabled(boolean enable) {
        progressBar.setProgressDrawable(ThemeDrawables.createGradientSliderDrawable(getContext()));
    }

    public void setProgress(int progress) {
        progressController.setProgress(progress);
    }

    /**
     * On API 31 and above the view is refreshed at once; on older versions only the stored state
     * changes.
     */
    public void setWindowBackgroundImage(Drawable drawable) {
        backgroundState.setCustomDrawable(drawable);

        if (backgroundView != null) {
            backgroundView.refresh();
        }
    }

    /**
     * Only stores the colour in layer 1; nothing is refreshed here.
     */
    public void setWindowFilterColor(int color) {
        backgroundState.setLayer1Color(color);
    }
}
