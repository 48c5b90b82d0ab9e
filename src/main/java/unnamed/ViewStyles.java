/*
 * Static helpers that style Android views: list overscroll and fast-scroll setup, a pill-shaped
 * fast-scroll thumb drawable, dividers, an adapter rebind that keeps the scroll position, an
 * empty-list placeholder, and text, tint, cursor and enabled-state styling. Most helpers return
 * quietly on a null view. No state is kept between calls; colors and drawables are read from the
 * theme helpers each time.
 */
package unnamed;

import app.resources.ids.ColorIds;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public abstract class ViewStyles {

    /**
     * Overscrolls only when the content scrolls and uses a spring edge effect.
     */
    public static void disableOverscroll(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        // Overscroll happens only when the list is long enough to scroll, and the spring factory
        // then replaces the default edge effect.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        recyclerView.setEdgeEffectFactory(new SpringEdgeEffectFactory());
    }

    /**
     * Applies the default fast-scroll behavior (semi-transparent gray track) to a view that supports fast scrolling.
     */
    public static void applyFastScrollDefault(View view) {
        applyFastScroll(view, 0x80808080);
    }

    /**
     * Applies fast-scroll behavior to a view if it implements the fast-scroll interface.
     */
    public static void applyFastScroll(View view, int color) {
        if (view == null) return;
        // Views that do not implement the provider interface are left untouched, so for them this
        // call does nothing.
        if (view instanceof FastScrollDelegate.Provider) {
            FastScrollDelegate.Provider scrollableView = (FastScrollDelegate.Provider) view;
            FastScrollDelegate delegate = scrollableView.getFastScrollDelegate();
            delegate.setEnabled(true);
            delegate.setThumbSize(24, 64);
            // The same flag is passed on as leftAlign, so in right-to-left layouts the thumb sits
            // at the left edge with its right corners rounded.
            boolean isRtl = DeviceUtils.isRtl(view.getContext());
            delegate.setRtl(isRtl);
            int thickness = ViewUtils.dpToPx(view.getContext(), 4.0F);
            delegate.setThumbThickness(thickness);
            delegate.setThumbDrawable(createRoundedBackground(view.getContext(), isRtl, 24, color));
        }
    }

    /**
     * Builds a two-state drawable: a thumb-colored strip while pressed and a track-colored strip
     * otherwise, each inset from one side so only a narrow band along the opposite edge is
     * painted. With sizeDp 24 the insets are 18dp and 19dp, so in a 24dp-wide bound the pressed
     * thumb is 6dp wide and the idle track 5dp.
     */
    public static StateListDrawable createRoundedBackground(Context context, boolean leftAlign, int sizeDp, int trackColor) {
        final int thumbColor = ThemeDrawables.getForegroundColor(context);
        int outerInset = ViewUtils.dpToPx(context, sizeDp - 6);
        int trackInset = ViewUtils.dpToPx(context, sizeDp - 5);  // slight offset
        float radius = ViewUtils.dpToPx(context, 999.0F); // pill shape radius

        // GradientDrawable reads the radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so the rounded side always faces away from the edge the strip is pinned to.
        float[] cornerRadii = leftAlign
                ? new float[]{0, 0, radius, radius, radius, radius, 0, 0}  // Right corners rounded
                : new float[]{radius, radius, 0, 0, 0, 0, radius, radius}; // Left corners rounded

        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.RECTANGLE);
        thumb.setCornerRadii(cornerRadii);
        thumb.setColor(thumbColor);

        GradientDrawable track = new GradientDrawable();
        track.setShape(GradientDrawable.RECTANGLE);
        track.setCornerRadii(cornerRadii);
        track.setColor(trackColor);

        // Use LayerDrawable to apply offsets for active/inactive state
        LayerDrawable activeThumb = new LayerDrawable(new GradientDrawable[]{thumb});
        LayerDrawable inactiveTrack = new LayerDrawable(new GradientDrawable[]{track});

        if (leftAlign) {
            activeThumb.setLayerInset(0, 0, 0, outerInset, 0);
            inactiveTrack.setLayerInset(0, 0, 0, trackInset, 0);
        } else {
            activeThumb.setLayerInset(0, outerInset, 0, 0, 0);
            inactiveTrack.setLayerInset(0, trackInset, 0, 0, 0);
        }

        // Build StateListDrawable for state-based thumb/trackColor
        StateListDrawable scroller = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so the pressed entry must be added first or it would never be shown.
        scroller.addState(new int[]{android.R.attr.state_pressed}, activeThumb);
        scroller.addState(new int[]{}, inactiveTrack);
        return scroller;
    }

    public static void addDivider(RecyclerView view) {
        if (view == null) return;
        Context context = view.getContext();
        int color = ResourceUtils.getColor(context, ColorIds.divider);
        view.addItemDecoration(new DividerDecoration(color));
    }

    public static void refreshAdapter(RecyclerView recyclerView) {
        // Unlike most helpers this needs a non-null list. Nothing happens without both an adapter
        // and a layout manager, since the saved state comes from the manager.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (recyclerView.getAdapter() == null || layoutManager == null) return;
        // The state is saved first and restored last so the scroll position survives. Swapping the
        // adapter for itself with removal enabled drops every bound view, and clearing the pool
        // keeps old holders from being reused, so every row is created and bound again.
        Parcelable savedState = layoutManager.onSaveInstanceState();
        recyclerView.swapAdapter(recyclerView.getAdapter(), true);
        recyclerView.getRecycledViewPool().clear();
        layoutManager.onRestoreInstanceState(savedState);
    }

    public static TextView createPlaceholderView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.placeholderTextColor));
        // The text size is given in pixels and taken from the theme's header height, so it grows
        // with that height rather than with the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getHeaderHeight(context));
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        textView.setGravity(Gravity.CENTER);
        ViewUtils.setSymmetricPadding(textView, 0, ViewUtils.dpToPx(context, 20.0F));
        textView.setId(View.NO_ID);
        setPlaceholderText(textView);
        return textView;
    }

    public static void setPlaceholderText(TextView view) {
        if (view == null) return;
        view.setText("¯\\_(ツ)_/¯"); // Shrug
        // The content description gives screen readers a readable string instead of the emoticon
        // characters.
        view.setContentDescription(view.getContext().getString(ResourceIds7.emptyDescription));
    }

    public static void setOverscrollMode(View view) {
        if (view == null) return;
        // RecyclerView instances overscroll only when they can scroll; other views never
        // overscroll below API level S_V2, and from that level on they follow the same
        // content-scroll rule.
        if (view instanceof RecyclerView) {
            view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        } else {
            view.setOverScrollMode(Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2 ?
                    View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }
    }

    public static void styleSeekBar(SeekBar slider) {
        if (slider == null) return;
        slider.setProgressDrawable(ThemeDrawables.createSliderTrackDrawable(slider.getContext()));
        slider.setThumb(ThemeDrawables.createDialogBackground(slider.getContext()));
    }

    public static void styleEditText(EditText editor) {
        if (editor == null || editor.getContext() == null) return;
        TextViewUtils.setPrimaryTextColor(editor);
        Context context = editor.getContext();
        editor.setHintTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.placeholderTextColor));
        // The order of this attribute array sets the indices read below: 0 highlight, 1 left
        // handle, 2 right handle, 3 center handle, 4 cursor.
        TypedArray typedArray = context.obtainStyledAttributes(null,
                new int[]{
                        android.R.attr.textColorHighlight,
                        android.R.attr.textSelectHandleLeft,
                        android.R.attr.textSelectHandleRight,
                        android.R.attr.textSelectHandle,
                        android.R.attr.textCursorDrawable
                }, android.R.attr.editTextStyle, 0);
        try {
            // If the theme has no highlight attribute, the view's current highlight color is kept.
            editor.setHighlightColor(typedArray.getColor(0, editor.getHighlightColor()));
            // The handle and cursor setters exist only from API 29, and each hasValue check keeps
            // the view's own drawable when the theme leaves that attribute unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (typedArray.hasValue(1))
                    editor.setTextSelectHandleLeft(typedArray.getDrawable(1));
                if (typedArray.hasValue(2))
                    editor.setTextSelectHandleRight(typedArray.getDrawable(2));
                if (typedArray.hasValue(3))
                    editor.setTextSelectHandle(typedArray.getDrawable(3));
                if (typedArray.hasValue(4))
                    editor.setTextCursorDrawable(typedArray.getDrawable(4));
            }
        } finally {
            // Recycling in finally returns the typed array even if one of the setters throws.
            typedArray.recycle();
        }
    }

    public static void setEnabledAlpha(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        // Alpha is set outright, not multiplied, so repeated calls do not dim the view further.
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void setTint(ImageView view, int color) {
        if (view == null) return;
        // SRC_IN keeps the image's alpha shape and replaces all of its colors with the given one.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setDefaultTint(ImageView view) {
        if (view == null) return;
        setTint(view, ColorUtils2.resolveColor(view.getContext(), ThemeAttrs.iconTint));
    }

    public static void setRtlDirection(TextView view) {
        setTextDirection(view, true);
    }

    public static void setTextDirection(TextView view, boolean rtl) {
        if (view == null || view.getContext() == null) return;
        // Passing true does not force right-to-left; the text then follows the locale's direction,
        // while false forces left-to-right.
        if (rtl) {
            view.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        } else {
            view.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    public static void enableFadingEdge(TextView textView) {
        if (textView == null) return;
        // Ellipsizing is cleared so that overflowing single-line text fades over a 24dp edge
        // instead of ending in dots; enableEllipsisEnd reverses this.
        textView.setEllipsize(null);
        textView.setSingleLine(true);
        textView.setFadingEdgeLength(ViewUtils.dpToPx(textView.getContext(), 24.0F));
        textView.setHorizontalFadingEdgeEnabled(true);
    }

    public static void enableEllipsisEnd(TextView textView) {
        if (textView == null) return;
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setHorizontalFadingEdgeEnabled(false);
    }

}
