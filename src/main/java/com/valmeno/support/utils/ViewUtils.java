/*
 * Static helpers for Android views: D-pad focus movement, small animations, color math, unit
 * conversion, screen and window metrics, and theming of screen backgrounds. Several helpers post
 * work to the view's message queue and hold the view through a WeakReference, so the work runs
 * after pending layout and is skipped for views already collected. When the target item has no
 * view yet, focusItemAt hands off to ScrollOnAttachListener. wrapForTheme builds a screen's
 * container: either a blurred theme image behind the content or the window background, optionally
 * wrapped in an EdgeSwipeLayout tagged with containerId, which findContainer later looks up. The
 * trailing methods are aliases that delegate to the main ones.
 */
package com.valmeno.support.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import builder.ViewBuilder;
import com.valmeno.support.widget.EdgeSwipeLayout;
import app.di.AppAccessor;
import mark.via.browser.ThreeLayerColorDrawable;
import mark.via.common.widget.FitImageView;
import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.ThemeManager;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import app.util.BlurHelper;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ViewUtils {

    /**
     * Generated once when the class loads, so every container wrapForTheme builds shares this id
     * and findContainer can look it up; VIEW_ID aliases it.
     */
    public static final int containerId = generateId();

    /**
     * Moves focus one step in the direction of a D-pad key and returns whether the key was
     * handled. With nothing focused inside the container, it asks the container for focus and
     * reports true whatever that request returns. Keys other than the four arrows return false.
     */
    public static boolean moveFocus(ViewGroup container, int keyCode) {
        if (container == null) {
            return false;
        }
        View focused = container.findFocus();
        if (focused == null) {
            // Focus first focusable view.
            container.requestFocus();
            return true;
        }

        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left and right are left to a focused text field, so they move its caret instead.
                if (focused instanceof EditText) {
                    return false;
                }
                direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
                break;

            default:
                return false;
        }
        // focusSearch may find a view outside the container. Null means there is no candidate, and
        // the key is then reported unhandled.
        View nextFocus = focused.focusSearch(direction);
        if (nextFocus == null) {
            return false;
        }
        nextFocus.requestFocus();
        return true;
    }

    public static void shakeVertically(View view, boolean up) {
        if (view == null) {
            return;
        }
        // The offset is 10 dp, positive when up is true. The view goes out to that offset and back
        // to 0 over 280 ms.
        float distance = dpToPx(view.getContext(), 10) * (up ? 1 : -1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, distance, 0);
        animator.setDuration(280);
        animator.start();
    }

    /**
     * Weighs the channels by perceived brightness and ignores alpha. White gives 255 and counts as
     * light; mid gray 128,128,128 gives 128 and counts as dark, since the cutoff is 192.
     */
    public static boolean isLightColor(int color) {
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        double sum = 0.299 * R + 0.587 * G + 0.114 * B;
        return sum >= 192;
    }

    public static boolean isAnimating(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // A list with no item animator counts as not animating.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        return itemAnimator != null && itemAnimator.isRunning();
    }

    /**
     * Needs a large or xlarge size class and a physical diagonal of at least 7 inches. The
     * diagonal is checked only after the size class passes, and getScreenInches then requires an
     * Activity context.
     */
    public static boolean isTablet(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return getScreenInches(context) >= 7.0;
        }
        return false;
    }

    public static void tintImage(ImageView imageView, int filter) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        // mutate gives this view its own drawable state, so the filter does not spread to other
        // views using the same resource. SRC_IN keeps the icon's shape and replaces its color.
        Drawable d = drawable.mutate();
        d.setColorFilter(filter, PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(d);
    }

    /**
     * ratio is the weight of color1, and 1 - ratio is the weight of color2, per channel. With
     * ratio 0.25, reds 200 and 40 blend to 50 + 30 = 80. Input alpha is dropped and the result is
     * opaque; & 0xff keeps each channel within a byte.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        int r = (int) (r1 * ratio + r2 * (1 - ratio)) & 0xff;
        int g = (int) (g1 * ratio + g2 * (1 - ratio)) & 0xff;
        int b = (int) (b1 * ratio + b2 * (1 - ratio)) & 0xff;
        return Color.argb(0xff, r, g, b);
    }

    /**
     * Nudges alpha by one, so the color differs from the input while looking the same. 0x80
     * becomes 0x81, and 0xFF, which cannot grow, becomes 0xFE. The RGB bits are kept.
     */
    public static int flipAlpha(int color) {
        int alpha = Color.alpha(color);
        alpha = alpha < 0xFF ? alpha + 1 : alpha - 1;
        return (color & 0xFFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Zero skips the resource lookup. Otherwise the result is px / density, rounded by adding 0.5
     * and truncating: 45 px at density 2.0 gives 22.5 + 0.5, so 23 dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        if (pxValue == 0) {
            return 0;
        }
        float dipValue = pxValue / context.getResources().getDisplayMetrics().density;
        return (int) (dipValue + 0.5f);
    }

    /**
     * Reaches the RecyclerView that ViewPager2 keeps private and scales its touch slop. Each call
     * multiplies again, so two calls give 16 times the original. Any reflection failure is
     * swallowed and leaves the pager unchanged.
     */
    public static void increaseCacheSize(ViewPager2 viewPager2) {
        // Quadruples a private field of the pager's inner RecyclerView.
        try {
            Field field = ViewPager2.class.getDeclaredField("mRecyclerView");
            field.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) field.get(viewPager2);

            field = RecyclerView.class.getDeclaredField("mTouchSlop");
            field.setAccessible(true);
            field.set(recyclerView, ((int) field.get(recyclerView)) * 4);
        } catch (Exception ignored) {
        }
    }

    /**
     * If the view sits in a FrameLayout whose first child is a FitImageView, the layout
     * wrapForTheme builds for blurred backgrounds, the theme image is refreshed there and the
     * view's own background is left alone. Otherwise the view gets the theme's window background.
     */
    public static void applyBackground(View view) {
        if (view.getParent() instanceof FrameLayout) {
            View child = ((FrameLayout) view.getParent()).getChildAt(0);
            if (child instanceof FitImageView) {
                applyThemeImage((FitImageView) child);
                return;
            }
        }
        view.setBackgroundResource(getWindowBackgroundId(view.getContext()));
    }

    public static void focusIfShown(View view) {
        // Input focus and accessibility focus are both requested, and only for an attached view
        // that is visible through all its ancestors.
        if (view != null && view.isAttachedToWindow() && view.isShown()) {
            view.requestFocus();
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    public static void focusFirstItem(RecyclerView recyclerView) {
        focusItemAt(recyclerView, 0);
    }

    /**
     * Posted so that pending layout runs first, with the list held weakly so the queued task does
     * not keep it alive. If the item at position has a view, that view is focused; if not, a
     * ScrollOnAttachListener waits for it to attach. Nothing here scrolls the list to the item.
     */
    public static void focusItemAt(RecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            return;
        }

        WeakReference<RecyclerView> reference = new WeakReference<>(recyclerView);
        recyclerView.post(() -> {
            RecyclerView r = reference.get();
            if (r == null || !r.isAttachedToWindow()) {
                return;
            }
            RecyclerView.ViewHolder holder = r.findViewHolderForAdapterPosition(position);
            View view = holder == null ? null : holder.itemView;
            if (view != null) {
                focusIfShown(view);
            } else {
                // Focus the item once its view gets attached.
                r.addOnChildAttachStateChangeListener(new ScrollOnAttachListener(reference, position));
            }
        });
    }

    public static void scrollToTop(View view) {
        if (view == null) {
            return;
        }
        // Depth-first search that includes the view itself. A RecyclerView anywhere below wins
        // over any ScrollView, and with neither present nothing happens.
        RecyclerView recyclerView = (RecyclerView) findViewByClass(view, RecyclerView.class);
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            ScrollView scrollView = (ScrollView) findViewByClass(view, ScrollView.class);
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Shows clearIcon, at 18 by 18 dp, at the end of the field while it has text, and clears the
     * text when the icon is tapped. RTL is read once here, so a later change of layout direction
     * is not followed.
     */
    public static void addClearIcon(EditText editText, Drawable clearIcon) {
        if (editText == null || clearIcon == null) {
            return;
        }
        Context context = editText.getContext();

        clearIcon.setBounds(0, 0, dpToPx(context, 18), dpToPx(context, 18));
        boolean rtl = LayoutUtils.isRtl(context);
        // Add TextChangedListener: set the clear button when text changed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Show or hide the clear icon.
                Drawable[] oldDrawables = editText.getCompoundDrawables();
                boolean hasClearIcon = editable.length() > 0;
                if (rtl) {
                    // flip is true only when the slot disagrees with the wanted state: an empty
                    // slot while there is text, or a filled slot with no text. Otherwise nothing
                    // is redrawn. Index 0 is the left slot and 2 the right, so RTL uses the left
                    // one.
                    boolean flip = (oldDrawables[0] == null) == hasClearIcon;
                    if (!flip) {
                        return;
                    }
                } else {
                    boolean flip = (oldDrawables[2] == null) == hasClearIcon;
                    if (!flip) {
                        return;
                    }
                }
                applyCompoundDrawable(editText, hasClearIcon ? clearIcon : null, rtl);
            }
        });

        // Set onTouchListener: set the clear text when the button is clicked.
        editText.setOnTouchListener(new View.OnTouchListener() {
            // Set on ACTION_DOWN and kept for the matching ACTION_UP, so a press clears the text
            // only when it started on the icon. A view holds a single touch listener, so this
            // replaces any listener set earlier, including one from addPasswordToggle.
            boolean pressed = false;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A hit needs text and a touch inside the end compound padding. In LTR, x
                        // must be at or past the width minus the right padding; in RTL, x must be
                        // at or before the left padding.
                        pressed = editText.getText().length() > 0;
                        if (pressed) {
                            pressed = !rtl ? event.getX()
                                    >= v.getMeasuredWidth() - editText.getCompoundPaddingRight() :
                                    event.getX() <= editText.getCompoundPaddingLeft();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pressed) {
                            editText.setText("");
                        }
                        break;
                    default:
                        break;
                }
                // Returning pressed consumes only icon touches. All other touches reach the
                // field's normal handling for the caret and selection.
                return pressed;
            }
        });
    }

    public static void setCompoundDrawable(EditText editText, Drawable d, boolean rtl) {
        Drawable[] oldDrawables = editText.getCompoundDrawables();
        if (rtl) {
            editText.setCompoundDrawables(d, oldDrawables[1], oldDrawables[2], oldDrawables[3]);
        } else {
            editText.setCompoundDrawables(oldDrawables[0], oldDrawables[1], d, oldDrawables[3]);
        }
    }

    /**
     * Puts an eye icon at the end of the field and swaps the field between hidden and visible
     * password on each tap of it. The icons are 22 dp, tinted with the theme's icon color.
     */
    public static void addPasswordToggle(EditText editText) {
        if (editText == null) {
            return;
        }

        Context context = editText.getContext();
        Drawable openEye = SkinDrawables.getDrawable(context, DrawableRes.eyeOpen, ResourceIds.eyeOpen);
        Drawable closeEye = SkinDrawables.getDrawable(context, DrawableRes.eyeClosed, ResourceIds.eyeClosed);

        int size = dpToPx(context, 22);
        openEye.setBounds(0, 0, size, size);
        closeEye.setBounds(0, 0, size, size);

        int iconColor = ColorUtils.getAttrColor(context, ColorRes.icon);
        DrawableUtils.tint(openEye, iconColor);
        DrawableUtils.tint(closeEye, iconColor);

        boolean rtl = LayoutUtils.isRtl(context);

        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD is 0x90, so all of its bits must be set. A
        // hidden-password variation of 0x80 masks to 0x80, counts as hidden and shows the closed
        // eye.
        boolean showPassword = (editText.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                == 0x90;
        Drawable defaultIcon = showPassword ? openEye : closeEye;
        setCompoundDrawable(editText, defaultIcon, rtl);
        // Set onTouchListener: toggle the password visibility when the icon is clicked.
        editText.setOnTouchListener(new View.OnTouchListener() {
            boolean pressed = false;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Unlike the clear icon, a hit does not need text, so the eye works on an
                        // empty field.
                        pressed = !rtl ? event.getX()
                                >= v.getMeasuredWidth() - editText.getCompoundPaddingRight() :
                                event.getX() <= editText.getCompoundPaddingLeft();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pressed) {
                            // The cursor position is saved before the input type changes and
                            // restored after it.
                            int selection = editText.getSelectionStart();
                            int inputType = editText.getInputType();
                            boolean wasVisible = (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                                    == 0x90;
                            // Going from visible to hidden clears the 0x90 bits and sets 0x80;
                            // going from hidden to visible clears 0x80 and sets 0x90. The icon is
                            // then set to match the new state.
                            if (wasVisible) {
                                inputType &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                                inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                            } else {
                                inputType &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
                                inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                            }
                            Drawable d = wasVisible ? closeEye : openEye;
                            editText.setInputType(inputType);
                            applyCompoundDrawable(editText, d, rtl);
                            editText.setSelection(selection);
                        }
                        break;
                    default:
                        break;
                }
                return pressed;
            }
        });
    }

    public static void tintImages(int color, ImageView... views) {
        for (ImageView view : views) {
            // Null entries are skipped, and an empty array does nothing.
            if (view != null) {
                view.setColorFilter(color);
            }
        }
    }

    public static void setSymmetricPadding(View view, int horizontal, int vertical) {
        if (view == null) {
            return;
        }
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public static void setPaddingCompat(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        // Relative padding: left and right act as start and end, so they swap sides in RTL.
        ViewCompat.setPaddingRelative(view, left, top, right, bottom);
    }

    public static void setScrollbarThumb(View view, Drawable thumb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setHorizontalScrollbarThumbDrawable(thumb);
            view.setVerticalScrollbarThumbDrawable(thumb);
        } else {
            // No public setter before API 29, so set the scroll bar thumbs by reflection.
            try {
                // Any failure, such as a view whose scroll cache has not been created yet, is
                // swallowed and leaves the thumbs unchanged.
                Field field = View.class.getDeclaredField("mScrollCache");
                field.setAccessible(true);
                Object scrollCache = field.get(view);
                field = scrollCache.getClass().getDeclaredField("scrollBar");
                field.setAccessible(true);
                Object scrollBar = field.get(scrollCache);
                Method setter = scrollBar.getClass()
                        .getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
                setter.setAccessible(true);
                setter.invoke(scrollBar, thumb);
                setter = scrollBar.getClass()
                        .getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                setter.setAccessible(true);
                setter.invoke(scrollBar, thumb);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses two posts. The first scrolls once pending layout is done. The second runs after the
     * layout that the scroll causes, when the item's view holder exists, and shakes it. If the
     * holder is still missing, no highlight happens.
     */
    public static void scrollAndHighlight(RecyclerView recyclerView, int index) {
        if (recyclerView == null) {
            return;
        }

        WeakReference<RecyclerView> reference = new WeakReference<>(recyclerView);
        recyclerView.post(() -> {
            final RecyclerView rv = reference.get();
            if (rv == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            // LinearLayoutManager places the item 20 px below the top edge; other layout managers
            // only bring it into view.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, 20);
            } else {
                rv.scrollToPosition(index);
            }
            rv.post(() -> {
                final RecyclerView view = reference.get();
                if (view == null) {
                    return;
                }
                RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(index);
                View target = holder == null ? null : holder.itemView;
                if (target == null) {
                    return;
                }
                shakeHorizontally(target);
            });
        });
    }

    public static void shakeHorizontally(View view) {
        if (view == null) {
            return;
        }
        // Moves from 0 to 24 dp and back. A repeat count of 2 plays it three times, 840 ms in all.
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(view, "translationX", 0, ViewUtils.dpToPx(view.getContext(), 24), 0);
        animator.setRepeatCount(2);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(280);
        animator.setInterpolator(ThemeDrawables.createInterpolator());
        animator.start();
    }

    /**
     * Uses scaledDensity, which follows the user's font size: 14 sp at 3.0 gives 42 + 0.5,
     * truncated to 42 px.
     */
    public static int spToPx(Context context, float spValue) {
        if (spValue == 0) {
            return 0;
        }
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Gives a screen's view its background and, on request, swipe handling; tag must already be
     * attached to a context. With blur on, the view is placed over a full-size FitImageView
     * showing the theme image; otherwise it takes the window background. The caller must install
     * the returned view, since it may be a new parent.
     */
    public static View wrapForTheme(Fragment tag, View view, boolean addSlideFeature,
            boolean slideVertically) {
        Context context = tag.requireContext();

        if (BlurHelper.isBackgroundBlurred()) {
            FrameLayout background = new ViewBuilder<>(
                    new FrameLayout(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).build();
            FitImageView imageView = new ViewBuilder<>(
                    new FitImageView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .configure(v -> applyThemeImage(v))
                    .build();
            background.addView(imageView, 0);
            background.addView(view);
            view = background;
        } else {
            view.setBackgroundResource(getWindowBackgroundId(context));
        }

        if (!addSlideFeature) {
            return view;
        }

        // Tagged with containerId so that findContainer can find it inside the fragment's view.
        EdgeSwipeLayout swipeLayout = new EdgeSwipeLayout(context);
        swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeLayout.setId(containerId);
        swipeLayout.attach(tag, view);
        swipeLayout.setEdgeSize(-2);
        // The 200 dp scroll threshold is converted to pixels for this density.
        swipeLayout.setScrollThresholdSize(dpToPx(context, 200));
        return swipeLayout;
    }

    public static void fadeInView(View view, boolean force) {
        if (view == null) {
            return;
        }
        // A view that is already visible is left alone unless force is set; forcing restarts the
        // fade from alpha 0.
        if (!force && view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).alpha(1.0F).setInterpolator(ThemeDrawables.createInterpolator()).setDuration(250).start();
    }

    public static void applyCompoundDrawable(EditText editText, Drawable drawable, boolean rtl) {
        setCompoundDrawable(editText, drawable, rtl);
    }

    public static void applyThemeImage(FitImageView view) {
        Context context = view.getContext();

        // Only a ThreeLayerColorDrawable theme is drawn here. Any other theme falls back to the
        // window background with no image.
        Drawable drawable = ThemeManager.getInstance().getBackground();
        if (!(drawable instanceof ThreeLayerColorDrawable)) {
            view.setImageDrawable(null);
            view.setBackgroundResource(getWindowBackgroundId(context));
            return;
        }

        ThreeLayerColorDrawable themeDrawable = (ThreeLayerColorDrawable) drawable;
        themeDrawable = themeDrawable.copyWithFillColor(ThemeDrawables.getAccentColor(context));
        // An explicit light-background setting wins; without one, the stored background color is
        // judged by isLightColor.
        boolean lightBackground = AppAccessor.getPreferences().lightBackgroundSetting().isSet() ?
                AppAccessor.getPreferences().lightBackgroundSetting().getValue() :
                isLightColor(AppAccessor.getPreferences().getBackgroundColor());
        boolean showBorder = AppAccessor.getPreferences().isNightMode() || lightBackground;

        // No border (0) in night mode or on light backgrounds; otherwise the border is white at
        // alpha 0x99.
        themeDrawable.setBorderColor(showBorder ? 0 : 0x99FFFFFF);
        view.setImageDrawable(themeDrawable);
        view.refreshBounds();

        BlurHelper.setViewBlur(view, true);
    }

    /**
     * Converts a color value to a hexadecimal string representation.
     *
     * @param color The color value to convert
     * @return A hexadecimal string representation of the color in #RRGGBB format
     */
    public static String colorToHex(int color) {
        StringBuilder sb = new StringBuilder();
        String sRed, sGreen, sBlue;
        sRed = Integer.toHexString(Color.red(color));
        sGreen = Integer.toHexString(Color.green(color));
        sBlue = Integer.toHexString(Color.blue(color));
        // toHexString drops leading zeros, so one-digit channels are padded. 0xFF0A7BFF gives
        // "#0a7bff", in lowercase and with alpha dropped.
        if (sRed.length() == 1) {
            sRed = "0" + sRed;
        }
        if (sGreen.length() == 1) {
            sGreen = "0" + sGreen;
        }
        if (sBlue.length() == 1) {
            sBlue = "0" + sBlue;
        }
        sb.append("#").append(sRed).append(sGreen).append(sBlue);
        return sb.toString();
    }

    /**
     * Zero skips the lookup. Otherwise the result is dp * density, rounded by adding 0.5: 10 dp at
     * 2.75 gives 27.5 + 0.5, so 28 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        if (dpValue == 0) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Posted so the view has been laid out and its hit rect is real. The rect is in the parent's
     * coordinates and grows by expandTouchWidth on every side, so a 48 by 48 px view with 12
     * becomes 72 by 72. A parent holds one touch delegate, so expanding a second child of the same
     * parent replaces the first.
     */
    public static void expandTouchArea(final View view, final int expandTouchWidth) {
        if (view == null || view.getParent() == null) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= expandTouchWidth;
                bounds.top -= expandTouchWidth;
                bounds.right += expandTouchWidth;
                bounds.bottom += expandTouchWidth;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Pre-order depth-first search: the view itself, then each child subtree in index order. The
     * first match is returned.
     */
    public static Object findViewByClass(View view, Class<?> clazz) {
        if (view == null) {
            return null;
        }
        if (clazz.isInstance(view)) {
            return clazz.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Object v = findViewByClass(child, clazz);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static int generateId() {
        return ViewCompat.generateViewId();
    }

    /**
     * Walks base contexts through ContextWrapper layers until it reaches an Activity, or a context
     * that is not a wrapper, which gives null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static int measureHeight(View view, int maxWidth) {
        if (view == null) {
            return 0;
        }
        return measure(view, maxWidth)[1];
    }

    /**
     * Width may reach maxWidth but no further, and height is unconstrained, so the measured height
     * is what the content needs at that width. The view's stored measured size is overwritten.
     */
    public static int[] measure(View view, int maxWidth) {
        if (view == null) {
            return new int[] { 0, 0 };
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
    }

    /**
     * Shortest side from the current display metrics, the same value in either orientation.
     */
    public static int getMinScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * getRealSize gives the full display size, including the areas system bars cover.
     */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    /**
     * Diagonal in inches from the real pixel size and the physical dpi of each axis: 1080 by 1920
     * at 400 dpi gives 2.7 and 4.8 inches, so about 5.5. context must be an Activity.
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Point point = new Point();

        Activity activity = (Activity) context;

        activity.getWindowManager().getDefaultDisplay().getRealSize(point);

        int realWidth = point.x;
        int realHeight = point.y;

        double x = Math.pow(realWidth / dm.xdpi, 2);
        double y = Math.pow(realHeight / dm.ydpi, 2);

        return Math.sqrt(x + y);
    }

    public static int getRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }

    /**
     * On API 30 and up, this is the top system-bar inset of the current window. Before that, or
     * with no window manager, it is the framework's status_bar_height dimension, then 25 dp if
     * that dimension is absent.
     */
    public static int getStatusBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 and above
            WindowManager windowManager = context.getSystemService(WindowManager.class);
            if (windowManager != null) {
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.systemBars());
                return insets.top;
            }
        }

        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return ViewUtils.dpToPx(context, 25);
    }

    /**
     * Returns 0 when the window has FLAG_FULLSCREEN; context must be an Activity.
     */
    public static int getStatusBarInset(Context context) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        boolean fullScreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        return fullScreen ? 0 : getStatusBarHeight(context);
    }

    /**
     * Looks up the EdgeSwipeLayout that wrapForTheme tags with containerId inside the fragment's
     * view. Returns null when there is no fragment, no view, or the id belongs to another kind of
     * view.
     */
    public static EdgeSwipeLayout findContainer(Context context) {
        Fragment host = FragmentUtils.findFragment(context);
        if (host == null) {
            return null;
        }
        View decor = host.getView();
        if (decor == null) {
            return null;
        }
        View view = decor.findViewById(containerId);
        return view instanceof EdgeSwipeLayout ? (EdgeSwipeLayout) view : null;
    }

    public static Window getWindow(Context context) {
        if (context == null) {
            return null;
        }
        Activity activity = getActivity(context);
        if (activity == null) {
            return null;
        }
        return activity.getWindow();
    }

    /**
     * Resource id of the theme's window background, or 0 when the theme sets none; the TypedArray
     * is recycled before returning.
     */
    public static int getWindowBackgroundId(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.windowBackground
        });
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    /**
     * Pixels in the current orientation from display metrics, unlike getRealHeight.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // The names the screens of package unnamed use (their copy unnamed.ViewUtils)

    /** The id of the swipe container wrapForTheme builds, under the name those screens use. */
    public static final int VIEW_ID = containerId;

    /**
     * The aliases below delegate directly to the methods above and add no checks of their own.
     */
    public static void fadeIn(View view, boolean forceAnimate) {
        fadeInView(view, forceAnimate);
    }

    @SuppressWarnings("unchecked")
    public static <T> T findFirstOfType(View root, Class<T> klass) {
        return (T) findViewByClass(root, klass);
    }

    public static void focusForAccessibility(View view) {
        focusIfShown(view);
    }

    public static int getShortestSide(Context context) {
        return getMinScreenSize(context);
    }

    public static Window getWindowOf(Context context) {
        return getWindow(context);
    }

    /**
     * Runs increaseCacheSize, which multiplies the touch slop of the pager's inner RecyclerView by
     * four on each call.
     */
    public static void increaseFlingVelocity(ViewPager2 pager) {
        increaseCacheSize(pager);
    }

    public static boolean isItemAnimating(RecyclerView recyclerView) {
        return isAnimating(recyclerView);
    }

    public static void scrollToAndHighlight(RecyclerView recycler, int position) {
        scrollAndHighlight(recycler, position);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        setBackgroundDrawable(view, drawable);
    }

    public static void setBackground(View view, Drawable drawable) {
        setBackgroundDrawable(view, drawable);
    }

    public static int generateViewId() {
        return generateId();
    }

    public static void shakeView(View target) {
        shakeHorizontally(target);
    }

    /** Focuses a text field and opens the keyboard for it. */
    public static void requestInputFocus(EditText editText) {
        if (editText == null) {
            return;
        }
        // SHOW_IMPLICIT asks for the keyboard without forcing it; the request is skipped when no
        // input method manager is available.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Jumps to position without animation, unlike the smooth scroll in scrollToTop.
     */
    public static void scrollTo(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
    }
}
