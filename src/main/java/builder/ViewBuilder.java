/*
 * Wraps one Android view and its layout params in a fluent builder whose setters change that view
 * or params object and return the same anchor for chaining. The constructor installs the params on
 * the view and records in flags which params families the object belongs to; margin, weight and
 * relative-rule setters check those flags first and throw when the params type lacks the field.
 * Every setter ending in Dp takes a TypedValue unit code and runs its values through toPixels
 * before calling the matching pixel setter. Relative rules and parent alignment are given as bit
 * masks, which addRuleForFlag and addAlignmentRules turn into RelativeLayout rules.
 */
package builder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import unnamed.ThrowHelper;

/**
 * Settable -> Fluent API
 *  View view parameters
 *
 * @param <T> view
 */
public class ViewBuilder<T extends View> {
    /**
     * Capability bits kept in flags, one for each params family that the setters cast to.
     */
    private static final int
            FLAG_MARGIN = 0b0001,
            FLAG_RELATIVE = 0b0010,
            FLAG_LINEAR = 0b0100
    ;
    /**
     * Holds the nine single-bit masks 1, 2, 4, ... 256; addRules walks them in that order to test
     * each bit of its rules mask.
     */
    public static final int[] BIT_FLAGS = new int[9];
    static {
        // The shift doubles bit on each pass, so entry i is 1 << i for i from 0 to 8.
        for (int i = 0, bit = 1; i <= 8; i++ ,bit = bit << 1){
            BIT_FLAGS[i] = bit;
        }
    }

    /**
     * OR of the FLAG_ constants that match the params type, set only in the constructor and
     * checked by requireFlags.
     */
    public int flags;
    public final T view;
    public final ViewGroup.LayoutParams layoutParams;

    public ViewBuilder(T view, ViewGroup.LayoutParams layoutParams) {
        if (view == null) {
            ThrowHelper.throwNullPointer("Can not initial ViewBuilder<T> with a null view");
            // If the helper returns instead of throwing, throw null still throws a
            // NullPointerException, and it ends the branch for the compiler, so the final field
            // view is never assigned null.
            throw null;
        }
        this.view = view;
        // With no params given the anchor uses wrap-content margin params, so flags ends up as
        // FLAG_MARGIN only and the relative and linear setters will throw.
        if (layoutParams == null){
            layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.layoutParams = layoutParams;

        // The checks are not exclusive: RelativeLayout and LinearLayout params both extend
        // MarginLayoutParams, giving 0b0011 and 0b0101 respectively.
        if (layoutParams instanceof RelativeLayout.LayoutParams){
            flags |= FLAG_RELATIVE;
        }

        if (layoutParams instanceof ViewGroup.MarginLayoutParams){
            flags |= FLAG_MARGIN;
        }

        if (layoutParams instanceof LinearLayout.LayoutParams){
            flags |= FLAG_LINEAR;
        }

        // The view gets the same params object held in the field, so later width, margin, gravity
        // and rule setters change the view's own params in place.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Uses relative padding, so the first and third values become start and end, which swap sides
     * in right-to-left layouts.
     */
    public ViewBuilder<T> setPaddingAll(int padding) {
        view.setPaddingRelative(padding, padding ,padding ,padding);
        return this;
    }

    public ViewBuilder<T> setPaddingAllDp(int unit, int padding) {
        int px = toPixels(unit, padding);
        return setPaddingAll(px);
    }


    public ViewBuilder<T> setPaddingRelative(int start, int top, int end, int bottom) {
        view.setPaddingRelative(start, top, end ,bottom);
        return this;
    }

    public ViewBuilder<T> setPaddingRelativeDp(int unit, int start, int top, int end, int bottom) {
        return setPaddingRelative(
                toPixels(unit, start), toPixels(unit, top),
                toPixels(unit, end), toPixels(unit, bottom)
        );
    }

    /**
     * Reads the current start, top and end back from the view so that only the bottom changes; the
     * other single-side and axis setters keep the untouched sides in the same way.
     */
    public ViewBuilder<T> setPaddingBottom(int bottom) {
        view.setPaddingRelative(
                view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), bottom);
        return this;
    }

    public ViewBuilder<T> setPaddingBottomDp(int unit, int bottom) {
        return setPaddingBottom( toPixels(unit, bottom) );
    }

    public ViewBuilder<T> setPaddingEnd(int end) {
        view.setPaddingRelative(
                view.getPaddingStart(), view.getPaddingTop(), end, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<T> setPaddingEndDp(int unit, int end) {
        return setPaddingEnd(  toPixels(unit, end) );
    }

    /**
     * The same value goes to start and end while top and bottom are read back unchanged.
     */
    public ViewBuilder<T> setPaddingHorizontal(int horizontal) {
        view.setPaddingRelative(
                horizontal, view.getPaddingTop(), horizontal, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<T> setPaddingHorizontalDp(int unit, int horizontal) {
        return setPaddingHorizontal( toPixels(unit, horizontal) );
    }

    public ViewBuilder<T> setPaddingStart(int start) {
        view.setPaddingRelative(
                start, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<T> setPaddingStartDp(int unit, int start) {
        return setPaddingStart(  toPixels(unit, start) );
    }

    public ViewBuilder<T> setPaddingTop(int top) {
        view.setPaddingRelative(
                view.getPaddingStart(), top, view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<T> setPaddingTopDp(int unit, int top) {
        return setPaddingTop(  toPixels(unit, top) );
    }

    public ViewBuilder<T> setPaddingVertical(int vertical) {
        view.setPaddingRelative(
                view.getPaddingStart(), vertical, view.getPaddingEnd(), vertical);
        return this;
    }

    public ViewBuilder<T> setPaddingVerticalDp(int unit, int vertical) {
        return setPaddingVertical(  toPixels(unit, vertical) );
    }

    /**
     * Every requested bit must be present: with flags 0b0011 (relative params),
     * requireFlags(FLAG_LINEAR) masks to 0, which differs from 0b0100, so it throws with both
     * values in hex.
     */
    public final void requireFlags(int flags){
        if ((this.flags & flags) != flags){
            throw new UnsupportedOperationException("" +
                    "Current flags(" + Integer.toHexString(this.flags) + ") don't match required flags("
                    + Integer.toHexString(flags) + ")");
        }
    }

    /**
     * A raw consumer that casts to a class the view is not fails with ClassCastException inside
     * accept; a null consumer leaves the builder unchanged.
     */
    public ViewBuilder<T> applyTo(ViewConsumer<? super T> extensionConsumer){
        if (extensionConsumer == null){
            return this;
        }
        extensionConsumer.accept(view);
        return this;
    }


    public T getView() {
        return view;
    }


    public ViewBuilder<T> setId(int id){
        view.setId(id);
        return this;
    }

    /**
     * Only linear and frame params carry gravity; for any other params type the call does nothing
     * and throws nothing.
     */
    public ViewBuilder<T> setGravity(int gravity){
        if(layoutParams instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = gravity;
        }
        return this;
    }

    /**
     * Throws UnsupportedOperationException unless the params are LinearLayout params, which is
     * what makes the cast below valid.
     */
    public ViewBuilder<T> setLayoutWeight(float weight){
        requireFlags(FLAG_LINEAR);
        ((LinearLayout.LayoutParams) layoutParams).weight = weight;
        return this;
    }

    /**
     * Takes raw pixels or the negative MATCH_PARENT and WRAP_CONTENT constants; the Dp variant
     * lets those negatives through toPixels unchanged.
     */
    public ViewBuilder<T> setWidth(int width){
        layoutParams.width = width;
        return this;
    }

    public ViewBuilder<T> setWidthDp(int unit, int width){
        return setWidth(toPixels(unit, width));
    }


    public ViewBuilder<T> setHeight(int height){
        layoutParams.height = height;
        return this;
    }

    public ViewBuilder<T> setHeightDp(int unit, int height){
       return setHeight(toPixels(unit, height));
    }

    /**
     * Each margin setter checks FLAG_MARGIN before its cast, so the combined setters below stop
     * with an exception at their first step when the params have no margins.
     */
    public ViewBuilder<T> setTopMargin(int margin) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = margin;
        return this;
    }

    public ViewBuilder<T> setTopMarginDp(int unit, int margin) {
        return setTopMargin(toPixels(unit, margin));
    }

    public ViewBuilder<T> setVerticalMargin(int margin){
        // The two setters run in sequence, so top is assigned before bottom is checked, though
        // both check the same flag.
        return setTopMargin(margin).setBottomMargin(margin);
    }

    public ViewBuilder<T> setVerticalMarginDp(int unit, int margin){
        return setVerticalMargin(toPixels(unit, margin));
    }

    public ViewBuilder<T> setHorizontalMargin(int margin){
        return setMarginStart(margin).setMarginEnd(margin);
    }

    public ViewBuilder<T> setHorizontalMarginDp(int unit, int margin){
        return setHorizontalMargin(toPixels(unit, margin));
    }

    /**
     * Every value, start and end included, goes through toPixels with the given unit; start and
     * end margins are stored as relative margins.
     */
    public ViewBuilder<T> setMargins(int unit, int start, int top, int end, int bottom) {
        return setTopMarginDp(unit, top)
                .setBottomMarginDp(unit, bottom)
                .setMarginStartDp(unit, start)
                .setMarginEndDp(unit, end);
    }

    public ViewBuilder<T> setMarginsDp(int unit, int marginSizeDp) {
        return setTopMarginDp(unit, marginSizeDp)
                .setBottomMarginDp(unit, marginSizeDp)
                .setMarginStartDp(unit, marginSizeDp)
                .setMarginEndDp(unit, marginSizeDp);
    }

    public ViewBuilder<T> setBottomMargin(int margin) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = margin;
        return this;
    }

    public ViewBuilder<T> setBottomMarginDp(int unit, int bottom) {
        return setBottomMargin( toPixels(unit, bottom) );
    }

    public ViewBuilder<T> setMarginStart(int margin) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(margin);
        return this;
    }

    public ViewBuilder<T> setMarginStartDp(int unit, int margin) {
        return setMarginStart(toPixels(unit, margin));
    }

    public ViewBuilder<T> setMarginEnd(int margin) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(margin);
        return this;
    }

    public ViewBuilder<T> setMarginEndDp(int unit, int margin) {
        return setMarginEnd(toPixels(unit, margin));
    }

    /**
     * Needs relative params; alignWithParent only affects how this view is placed when an anchor
     * view a rule names is gone.
     */
    public ViewBuilder<T> setAlignWithParent(boolean alignWithParent){
        requireFlags(FLAG_RELATIVE);
        ((RelativeLayout.LayoutParams) layoutParams).alignWithParent = alignWithParent;
        return this;
    }

    public ViewBuilder<T> setBackgroundResource(int resId){
        view.setBackgroundResource(resId);
        return this;
    }

    public ViewBuilder<T> setBackgroundDrawable(Drawable drawable ){
        this.view.setBackground(drawable);
        return this;
    }

    public ViewBuilder<T> setBackgroundColor(int color){
        this.view.setBackgroundColor(color);
        return this;
    }

    /**
     * Each set bit adds one rule against the same anchor id: rules 0b100010 (34) matches masks 2
     * and 32 and adds END_OF then BELOW.
     */
    public ViewBuilder<T> addRules(int rules, int anchor){
        requireFlags(FLAG_RELATIVE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;

        // The full mask is tested against each single-bit entry, so bits above 256 are ignored.
        for(int flag : BIT_FLAGS){
            if ((rules & flag) == flag){
                addRuleForFlag(lp, flag, anchor);
            }
        }
        return this;
    }

    /**
     * flag must be a single power of two; any other value matches no case and adds no rule.
     */
    public final void addRuleForFlag(RelativeLayout.LayoutParams layoutParams, int flag, int anchor) {
        switch (flag){
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_START,anchor);
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.END_OF,anchor);
                break;
            case 4:
                layoutParams.addRule(RelativeLayout.START_OF,anchor);
                break;
            case 8:
                layoutParams.addRule(RelativeLayout.ALIGN_END,anchor);
                break;
            case 16:
                layoutParams.addRule(RelativeLayout.ALIGN_TOP,anchor);
                break;
            case 32:
                layoutParams.addRule(RelativeLayout.BELOW,anchor);
                break;
            case 64:
                layoutParams.addRule(RelativeLayout.ABOVE,anchor);
                break;
            case 128:
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,anchor);
                break;
            case 256:
                layoutParams.addRule(RelativeLayout.ALIGN_BASELINE,anchor);
                break;
        }
    }

    /**
     * Requires relative params; alignment uses bit 1 for start, 8 for end, 16 for top and 128 for
     * bottom.
     */
    public ViewBuilder<T> setAlignment(int alignment){
        requireFlags(FLAG_RELATIVE);
        addAlignmentRules((RelativeLayout.LayoutParams) layoutParams, alignment);
        return this;
    }

    public final void addAlignmentRules(RelativeLayout.LayoutParams layoutParams, int alignment) {
        // With all four sides set the view is centred in its parent and the early return skips the
        // per-axis rules.
        if((alignment & 0b10011001) == 0b10011001) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            return;
        }

        // Start and end together mean horizontal centring; otherwise a lone start or a lone end
        // picks that parent edge.
        if((alignment & 0b00001001) == 0b00001001) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else if((alignment & 0b00000001) == 0b00000001) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        else if((alignment & 0b00001000) == 0b00001000) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        // Top and bottom together centre vertically; otherwise a lone top or bottom bit aligns to
        // that parent edge, and no vertical bit adds nothing.
        if((alignment & 0b10010000) == 0b10010000) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        }
        else if((alignment & 0b00010000) == 0b00010000) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        }
        else if((alignment  & 0b10000000) == 0b10000000) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    /**
     * Resource id 0 is treated as no resource and clears the description by passing null instead
     * of looking up a string.
     */
    public ViewBuilder<T> setContentDescriptionRes(int contentDescription){
        return setContentDescriptionText(
                contentDescription == 0 ? null : (view.getContext().getString(contentDescription)));
    }

    public ViewBuilder<T> setContentDescriptionText(CharSequence description){
        view.setContentDescription(description);
        return this;
    }


    /**
     * Only positive values are converted; 0, negatives such as MATCH_PARENT and unit 0, the
     * TypedValue pixel unit, return value as it is. A fractional result is truncated toward zero
     * by the int cast.
     */
    public final int toPixels(int unit, int value) {
        // For example 8 in the dip unit on a display with density 2.0 becomes 16 pixels.
        if (value > 0 && unit != 0) {
            return (int) TypedValue.applyDimension(unit, value, view.getContext().getResources().getDisplayMetrics());
        }
        return value;
    }

    /**
     * Callback that applyTo invokes once with the wrapped view.
     */
    public interface ViewConsumer<T>{
        void accept(T v);
    }

    /**
     * Consumer written as an anonymous class: override configure, initialize or init; each one
     * hands the view on to the next, so whichever is overridden runs.
     */
    public abstract static class ViewInitializer<T> implements ViewConsumer<T> {
        @Override
        public void accept(T v) {
            configure(v);
        }

        public void configure(T v) {
            initialize(v);
        }

        public void initialize(T v) {
            init(v);
        }

        public void init(T v) {
        }
    }

    public abstract static class Initializer<T> extends ViewInitializer<T> {
    }

    // ================= OTHER NAMES THE CALLERS USE =================
    // Single int arguments are pixels or resource ids; (unit, value) pairs go through toPixels;
    // five ints are unit, start, top, end and bottom. Two-argument rules take a rule mask and an
    // anchor id (addRules); one-argument rules take a parent alignment mask (setAlignment).

    public T build() {
        if (hintSizeUnit >= 0 && view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence hint = textView.getHint();
            if (hint != null) {
                SpannableString sized = new SpannableString(hint);
                sized.setSpan(new AbsoluteSizeSpan(toPixels(hintSizeUnit, hintSize)), 0, sized.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setHint(sized);
            }
        }
        return view;
    }

    public T get() {
        return build();
    }

    public ViewBuilder<T> apply(ViewConsumer<? super T> consumer) {
        return applyTo(consumer);
    }

    public ViewBuilder<T> configure(ViewConsumer<? super T> consumer) {
        return applyTo(consumer);
    }

    public ViewBuilder<T> init(ViewConsumer<? super T> consumer) {
        return applyTo(consumer);
    }

    public ViewBuilder<T> initCallback(ViewConsumer<? super T> consumer) {
        return applyTo(consumer);
    }

    public ViewBuilder<T> initWith(ViewConsumer<? super T> consumer) {
        return applyTo(consumer);
    }

    public ViewBuilder<T> id(int id) {
        return setId(id);
    }

    public ViewBuilder<T> withId(int id) {
        return setId(id);
    }

    public ViewBuilder<T> tag(Object tag) {
        view.setTag(tag);
        return this;
    }

    public ViewBuilder<T> visibility(int visibility) {
        view.setVisibility(visibility);
        return this;
    }

    public ViewBuilder<T> setVisibility(int visibility) {
        return visibility(visibility);
    }

    public ViewBuilder<T> enabled(boolean enabled) {
        view.setEnabled(enabled);
        return this;
    }

    public ViewBuilder<T> setEnabled(boolean enabled) {
        return enabled(enabled);
    }

    public ViewBuilder<T> withClickable(boolean clickable) {
        view.setClickable(clickable);
        return this;
    }

    // Background, image and description.

    public ViewBuilder<T> background(Drawable drawable) {
        return setBackgroundDrawable(drawable);
    }

    public ViewBuilder<T> background(int resId) {
        return setBackgroundResource(resId);
    }

    /**
     * A plain shape filled with the colour the list gives for the view's state.
     */
    public ViewBuilder<T> background(ColorStateList colors) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colors);
        return setBackgroundDrawable(drawable);
    }

    public ViewBuilder<T> setBackground(Drawable drawable) {
        return setBackgroundDrawable(drawable);
    }

    public ViewBuilder<T> withBackground(int resId) {
        return setBackgroundResource(resId);
    }

    public ViewBuilder<T> withBackground(Drawable drawable) {
        return setBackgroundDrawable(drawable);
    }

    public ViewBuilder<T> setBackgroundRes(int resId) {
        return setBackgroundResource(resId);
    }

    public ViewBuilder<T> backgroundResource(int resId) {
        return setBackgroundResource(resId);
    }

    public ViewBuilder<T> backgroundColor(int color) {
        return setBackgroundColor(color);
    }

    public ViewBuilder<T> setColor(int color) {
        return setBackgroundColor(color);
    }

    public ViewBuilder<T> imageResource(int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public ViewBuilder<T> setImageResource(int resId) {
        return imageResource(resId);
    }

    public ViewBuilder<T> contentDescription(int resId) {
        return setContentDescriptionRes(resId);
    }

    public ViewBuilder<T> contentDescription(CharSequence description) {
        return setContentDescriptionText(description);
    }

    public ViewBuilder<T> setContentDescription(int resId) {
        return setContentDescriptionRes(resId);
    }

    public ViewBuilder<T> setContentDescription(CharSequence description) {
        return setContentDescriptionText(description);
    }

    public ViewBuilder<T> withContentDescription(int resId) {
        return setContentDescriptionRes(resId);
    }

    public ViewBuilder<T> withContentDescription(CharSequence description) {
        return setContentDescriptionText(description);
    }

    // Text.

    public int hintSizeUnit = -1;
    public int hintSize;

    public ViewBuilder<T> textSize(int px) {
        return setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public ViewBuilder<T> textSize(int unit, int size) {
        return setTextSize(unit, size);
    }

    public ViewBuilder<T> setTextSize(int unit, int size) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(unit, size);
        }
        return this;
    }

    /**
     * The hint's own text size, applied by build to the hint the view has then.
     */
    public ViewBuilder<T> setHintSize(int unit, int size) {
        hintSizeUnit = unit;
        hintSize = size;
        return this;
    }

    // Size and weight.

    public ViewBuilder<T> width(int unit, int width) {
        return setWidthDp(unit, width);
    }

    public ViewBuilder<T> setWidth(int unit, int width) {
        return setWidthDp(unit, width);
    }

    public ViewBuilder<T> widthPx(int width) {
        return setWidth(width);
    }

    public ViewBuilder<T> setWidthPx(int width) {
        return setWidth(width);
    }

    public ViewBuilder<T> height(int unit, int height) {
        return setHeightDp(unit, height);
    }

    public ViewBuilder<T> setHeight(int unit, int height) {
        return setHeightDp(unit, height);
    }

    public ViewBuilder<T> heightPx(int height) {
        return setHeight(height);
    }

    public ViewBuilder<T> setHeightPx(int height) {
        return setHeight(height);
    }

    public ViewBuilder<T> setMinimumHeight(int px) {
        view.setMinimumHeight(px);
        return this;
    }

    public ViewBuilder<T> minHeight(int px) {
        return setMinimumHeight(px);
    }

    public ViewBuilder<T> minHeight(int unit, int height) {
        return setMinimumHeight(toPixels(unit, height));
    }

    public ViewBuilder<T> setMinHeight(int unit, int height) {
        return setMinimumHeight(toPixels(unit, height));
    }

    public ViewBuilder<T> setMinimumWidth(int px) {
        view.setMinimumWidth(px);
        return this;
    }

    public ViewBuilder<T> minWidth(int px) {
        return setMinimumWidth(px);
    }

    public ViewBuilder<T> minWidth(int unit, int width) {
        return setMinimumWidth(toPixels(unit, width));
    }

    public ViewBuilder<T> setMinWidth(int unit, int width) {
        return setMinimumWidth(toPixels(unit, width));
    }

    public ViewBuilder<T> weight(float weight) {
        return setLayoutWeight(weight);
    }

    public ViewBuilder<T> setWeight(float weight) {
        return setLayoutWeight(weight);
    }

    public ViewBuilder<T> gravity(int gravity) {
        return setGravity(gravity);
    }

    public ViewBuilder<T> layoutGravity(int gravity) {
        return setGravity(gravity);
    }

    public ViewBuilder<T> setLayoutGravity(int gravity) {
        return setGravity(gravity);
    }

    // Padding.

    public ViewBuilder<T> padding(int px) {
        return setPaddingAll(px);
    }

    public ViewBuilder<T> padding(int unit, int padding) {
        return setPaddingAllDp(unit, padding);
    }

    public ViewBuilder<T> padding(int unit, int start, int top, int end, int bottom) {
        return setPaddingRelativeDp(unit, start, top, end, bottom);
    }

    public ViewBuilder<T> setPadding(int px) {
        return setPaddingAll(px);
    }

    public ViewBuilder<T> setPadding(int unit, int padding) {
        return setPaddingAllDp(unit, padding);
    }

    public ViewBuilder<T> setPadding(int unit, int start, int top, int end, int bottom) {
        return setPaddingRelativeDp(unit, start, top, end, bottom);
    }

    public ViewBuilder<T> paddingSides(int unit, int start, int top, int end, int bottom) {
        return setPaddingRelativeDp(unit, start, top, end, bottom);
    }

    public ViewBuilder<T> setPaddingPx(int px) {
        return setPaddingAll(px);
    }

    public ViewBuilder<T> withPadding(int px) {
        return setPaddingAll(px);
    }

    public ViewBuilder<T> paddingTop(int px) {
        return setPaddingTop(px);
    }

    public ViewBuilder<T> paddingTop(int unit, int top) {
        return setPaddingTopDp(unit, top);
    }

    public ViewBuilder<T> setPaddingTop(int unit, int top) {
        return setPaddingTopDp(unit, top);
    }

    public ViewBuilder<T> withPaddingTop(int unit, int top) {
        return setPaddingTopDp(unit, top);
    }

    public ViewBuilder<T> topPadding(int px) {
        return setPaddingTop(px);
    }

    public ViewBuilder<T> setTopPadding(int unit, int top) {
        return setPaddingTopDp(unit, top);
    }

    public ViewBuilder<T> paddingBottom(int px) {
        return setPaddingBottom(px);
    }

    public ViewBuilder<T> paddingBottom(int unit, int bottom) {
        return setPaddingBottomDp(unit, bottom);
    }

    public ViewBuilder<T> setPaddingBottom(int unit, int bottom) {
        return setPaddingBottomDp(unit, bottom);
    }

    public ViewBuilder<T> withPaddingBottom(int unit, int bottom) {
        return setPaddingBottomDp(unit, bottom);
    }

    public ViewBuilder<T> setBottomPadding(int unit, int bottom) {
        return setPaddingBottomDp(unit, bottom);
    }

    public ViewBuilder<T> paddingStart(int px) {
        return setPaddingStart(px);
    }

    public ViewBuilder<T> paddingStart(int unit, int start) {
        return setPaddingStartDp(unit, start);
    }

    public ViewBuilder<T> setPaddingStart(int unit, int start) {
        return setPaddingStartDp(unit, start);
    }

    public ViewBuilder<T> withPaddingStart(int unit, int start) {
        return setPaddingStartDp(unit, start);
    }

    public ViewBuilder<T> paddingStartPx(int px) {
        return setPaddingStart(px);
    }

    public ViewBuilder<T> paddingEnd(int px) {
        return setPaddingEnd(px);
    }

    public ViewBuilder<T> paddingEnd(int unit, int end) {
        return setPaddingEndDp(unit, end);
    }

    public ViewBuilder<T> withPaddingEnd(int unit, int end) {
        return setPaddingEndDp(unit, end);
    }

    public ViewBuilder<T> paddingEndPx(int px) {
        return setPaddingEnd(px);
    }

    /**
     * Left and right are absolute sides, not start and end.
     */
    public ViewBuilder<T> paddingLeft(int px) {
        view.setPadding(px, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<T> paddingRight(int px) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), px, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<T> paddingHorizontal(int px) {
        return setPaddingHorizontal(px);
    }

    public ViewBuilder<T> paddingHorizontal(int unit, int horizontal) {
        return setPaddingHorizontalDp(unit, horizontal);
    }

    public ViewBuilder<T> setPaddingHorizontal(int unit, int horizontal) {
        return setPaddingHorizontalDp(unit, horizontal);
    }

    public ViewBuilder<T> horizontalPadding(int px) {
        return setPaddingHorizontal(px);
    }

    public ViewBuilder<T> horizontalPadding(int unit, int horizontal) {
        return setPaddingHorizontalDp(unit, horizontal);
    }

    public ViewBuilder<T> setHorizontalPadding(int unit, int horizontal) {
        return setPaddingHorizontalDp(unit, horizontal);
    }

    public ViewBuilder<T> paddingVertical(int px) {
        return setPaddingVertical(px);
    }

    public ViewBuilder<T> paddingVertical(int unit, int vertical) {
        return setPaddingVerticalDp(unit, vertical);
    }

    public ViewBuilder<T> setPaddingVertical(int unit, int vertical) {
        return setPaddingVerticalDp(unit, vertical);
    }

    public ViewBuilder<T> verticalPadding(int px) {
        return setPaddingVertical(px);
    }

    public ViewBuilder<T> verticalPadding(int unit, int vertical) {
        return setPaddingVerticalDp(unit, vertical);
    }

    // Margins.

    public ViewBuilder<T> margin(int unit, int margin) {
        return setMarginsDp(unit, margin);
    }

    public ViewBuilder<T> margin(int unit, int start, int top, int end, int bottom) {
        return setMargins(unit, start, top, end, bottom);
    }

    public ViewBuilder<T> margins(int unit, int start, int top, int end, int bottom) {
        return setMargins(unit, start, top, end, bottom);
    }

    public ViewBuilder<T> setMargin(int unit, int margin) {
        return setMarginsDp(unit, margin);
    }

    public ViewBuilder<T> setMargins(int unit, int margin) {
        return setMarginsDp(unit, margin);
    }

    public ViewBuilder<T> marginTop(int px) {
        return setTopMargin(px);
    }

    public ViewBuilder<T> marginTop(int unit, int top) {
        return setTopMarginDp(unit, top);
    }

    public ViewBuilder<T> setMarginTop(int px) {
        return setTopMargin(px);
    }

    public ViewBuilder<T> setMarginTop(int unit, int top) {
        return setTopMarginDp(unit, top);
    }

    public ViewBuilder<T> topMargin(int px) {
        return setTopMargin(px);
    }

    public ViewBuilder<T> withMarginTop(int unit, int top) {
        return setTopMarginDp(unit, top);
    }

    public ViewBuilder<T> marginBottom(int px) {
        return setBottomMargin(px);
    }

    public ViewBuilder<T> marginBottom(int unit, int bottom) {
        return setBottomMarginDp(unit, bottom);
    }

    public ViewBuilder<T> setMarginBottom(int px) {
        return setBottomMargin(px);
    }

    public ViewBuilder<T> setMarginBottom(int unit, int bottom) {
        return setBottomMarginDp(unit, bottom);
    }

    public ViewBuilder<T> setBottomMargin(int unit, int bottom) {
        return setBottomMarginDp(unit, bottom);
    }

    public ViewBuilder<T> marginStart(int px) {
        return setMarginStart(px);
    }

    public ViewBuilder<T> marginStart(int unit, int start) {
        return setMarginStartDp(unit, start);
    }

    public ViewBuilder<T> setMarginStart(int unit, int start) {
        return setMarginStartDp(unit, start);
    }

    public ViewBuilder<T> setMarginStartPx(int px) {
        return setMarginStart(px);
    }

    public ViewBuilder<T> withMarginStart(int unit, int start) {
        return setMarginStartDp(unit, start);
    }

    public ViewBuilder<T> marginEnd(int px) {
        return setMarginEnd(px);
    }

    public ViewBuilder<T> marginEnd(int unit, int end) {
        return setMarginEndDp(unit, end);
    }

    public ViewBuilder<T> setMarginEnd(int unit, int end) {
        return setMarginEndDp(unit, end);
    }

    public ViewBuilder<T> setMarginEndPx(int px) {
        return setMarginEnd(px);
    }

    public ViewBuilder<T> marginHorizontal(int px) {
        return setHorizontalMargin(px);
    }

    public ViewBuilder<T> marginHorizontal(int unit, int horizontal) {
        return setHorizontalMarginDp(unit, horizontal);
    }

    public ViewBuilder<T> setMarginHorizontal(int px) {
        return setHorizontalMargin(px);
    }

    public ViewBuilder<T> setMarginHorizontal(int unit, int horizontal) {
        return setHorizontalMarginDp(unit, horizontal);
    }

    public ViewBuilder<T> horizontalMargin(int px) {
        return setHorizontalMargin(px);
    }

    public ViewBuilder<T> marginVertical(int unit, int vertical) {
        return setVerticalMarginDp(unit, vertical);
    }

    public ViewBuilder<T> setMarginVertical(int px) {
        return setVerticalMargin(px);
    }

    public ViewBuilder<T> setMarginVertical(int unit, int vertical) {
        return setVerticalMarginDp(unit, vertical);
    }

    // Relative rules: (mask, anchor id) against a sibling, (mask) against the parent.

    public ViewBuilder<T> addRule(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> alignTo(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> align(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> relativeTo(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> ruleTo(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> rule(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> addAnchoredRule(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> withRule(int rules, int anchor) {
        return addRules(rules, anchor);
    }

    public ViewBuilder<T> addRule(int alignment) {
        return setAlignment(alignment);
    }

    public ViewBuilder<T> addRules(int alignment) {
        return setAlignment(alignment);
    }

    public ViewBuilder<T> alignParent(int alignment) {
        return setAlignment(alignment);
    }

    public ViewBuilder<T> parentRules(int alignment) {
        return setAlignment(alignment);
    }

    public ViewBuilder<T> rule(int alignment) {
        return setAlignment(alignment);
    }

    public ViewBuilder<T> align(int alignment) {
        return setAlignment(alignment);
    }

    public ViewBuilder<T> withAlignment(int alignment) {
        return setAlignment(alignment);
    }

    public ViewBuilder<T> alignWithParent(boolean alignWithParent) {
        return setAlignWithParent(alignWithParent);
    }
}
