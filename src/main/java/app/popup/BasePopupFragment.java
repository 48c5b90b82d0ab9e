/*
 * Hosts a popup's content inside a full-size FrameLayout, placing it with a gravity and size read
 * from the fragment arguments in onAttach and giving it a themed background whose rounded corners
 * depend on whether it sits at the bottom. Subclasses supply the content through
 * createContentView, which onCreateView calls before adding the result to the container. Once the
 * view exists, onViewCreated sets the accessibility pane title and posts a call to focusContent.
 * setGravity moves live content with a fade out, re-layout and fade in. onCreateAnimator slides
 * and fades the whole root view on enter and exit.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.ids.ColorRes;
import app.resources.ids.ResourceIds;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;

import androidx.core.view.ViewCompat;

public abstract class BasePopupFragment extends Fragment {

    /**
     * These are defaults, kept unless onAttach finds a "gravity", "width" or "height" argument;
     * they become the content's FrameLayout.LayoutParams in onCreateView.
     */
    public int gravity = Gravity.END | Gravity.BOTTOM;
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * When true, onCreateView rounds both corner pairs whatever the gravity.
     */
    public boolean homepage = false;

    public View contentView;
    public ViewGroup container;

    public CharSequence getTitle() {
        return getString(ResourceIds.popup_title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The unqualified container passed on the next line is the method parameter, the
        // fragment's parent, not the field assigned here; the content itself is added to this
        // field.
        this.container = new FrameLayout(requireContext());
        this.contentView = createContentView(inflater, container, savedInstanceState);

        ViewGroup.LayoutParams bgLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(bgLp);

        // Width, height and gravity place the content inside the full-size container, so values
        // read in onAttach take effect here.
        FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(width, height, gravity);
        this.container.addView(contentView, lpContent);

        int r = ThemeDrawables.getCornerRadiusPx(requireContext());


        // With gravity END|BOTTOM and homepage false the radii come out as (r, 0); for a popup
        // without BOTTOM gravity they are (0, r); homepage true gives (r, r).
        final boolean isBottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
        // top and bottom corner radii
        Drawable bg = new DrawableBuilder()
                .color(ColorUtils.resolveColor(requireContext(), ColorRes.popup_background))
                .radii((!homepage && !isBottom) ? 0.0f : r, (homepage || !isBottom) ? r : 0.0f)
                .build();
        // The background goes on the content only; the container gets none here.
        ViewUtils.setBackgroundDrawable(contentView, bg);
        // The container is the fragment's root, so getView() in onCreateAnimator moves the
        // container and its content together.
        return this.container;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state);

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setAccessibilityPaneTitle(contentView, getTitle());
        // Focus is posted so it runs after the view is laid out; the isAdded and attachment checks
        // skip it if the fragment was removed or the view detached before the runnable ran.
        contentView.post(() -> {
            if (!isAdded()) return;
            if (contentView != null && contentView.isAttachedToWindow()) {
                focusContent();
            }
        });
    }

    public void focusContent() {
        ViewUtils.focusIfShown(contentView);
    }

    public void setGravity(int newGravity) {
        if (gravity == newGravity) return;
        // Before the views exist this returns without storing newGravity, so a later onCreateView
        // still uses the old gravity.
        if (container == null || contentView == null) return;

        gravity = newGravity;
        // Writing the new gravity into the arguments lets onAttach pick it up again when the
        // fragment is attached later.
        if (getArguments() != null) {
            getArguments().putInt("gravity", newGravity);
        }

        // Fades out over 120 ms; the end action re-adds the content with layout params for the new
        // gravity and a rebuilt background, then fades back in over 120 ms.
        ViewCompat.animate(contentView)
                .alpha(0f)
                .setDuration(120L)
                .withEndAction(() -> {
                    // The end action can run after the fragment was removed, and requireContext
                    // below would then throw.
                    if (!isAdded()) return;
                    container.removeView(contentView);

                    FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(width, height, newGravity);
                    container.addView(contentView, lpContent);

                    int r = ThemeDrawables.getCornerRadiusPx(requireContext());

                    final boolean isBottom = (newGravity & Gravity.BOTTOM) == Gravity.BOTTOM;

                    Drawable bg = new DrawableBuilder()
                            .color(ColorUtils.resolveColor(requireContext(), ColorRes.popup_background))
                            .radii(isBottom ? r : 0.0f, isBottom ? 0.0f : r)
                            .build();

                    ViewUtils.setBackgroundDrawable(contentView, bg);

                    ViewCompat.animate(contentView)
                            .alpha(1f)
                            .setDuration(120L)
                            .start();
                }).start();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Each getInt and getBoolean falls back to the current field value, so only keys present
        // in the bundle override the defaults; this runs before onCreateView, which reads these
        // fields.
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            gravity = args.getInt("gravity", gravity);
            width = args.getInt("width", width);
            height = args.getInt("height", height);
            homepage = args.getBoolean("homepage", homepage);
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // No view Animation is supplied, leaving the transition to onCreateAnimator.
        return null;
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Before the view exists there is nothing to animate, and returning null means no
        // transition.
        if (getView() == null) return null;

        final boolean isBottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;

        ObjectAnimator alpha = enter
                ? ObjectAnimator.ofFloat(getView(), "alpha", 0f, 1f)
                : ObjectAnimator.ofFloat(getView(), "alpha", 1f, 0f);

        // translationY is in pixels: entering, a bottom popup rises from 120 px below its place
        // and any other popup drops from 120 px above; on exit it moves back out to the same
        // offset.
        float startY = enter ? (isBottom ? 120 : -120) : 0;
        float endY = enter ? 0 : (isBottom ? 120 : -120);

        ObjectAnimator translate = ObjectAnimator.ofFloat(getView(), "translationY", startY, endY);

        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(translate);
        // Fade and slide run together for 160 ms, starting slowly and speeding up.
        set.setDuration(160);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
    }
}
