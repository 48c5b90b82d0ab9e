/*
 * Wraps one Android view and its layout params in a fluent builder whose setters change that view
 * or params object and return the same anchor for chaining. The constructor installs the params on
 * the view and records in flags which params families the object belongs to; margin, weight and
 * relative-rule setters check those flags first and throw when the params type lacks the field.
 * Every setter ending in Dp takes a TypedValue unit code and runs its values through toPixels
 * before calling the matching pixel setter. Relative rules and parent alignment are given as bit
 * masks, which addRuleForFlag and addAlignmentRules turn into RelativeLayout rules.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Settable -> Fluent API
 *  View view parameters
 *
 * @param <T> view
 */
public class ViewAnchor<T extends View> {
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
        // The shift doubles z on each pass, so entry i is 1 << i for i from 0 to 8.
        for (int i = 0, z = 1; i <= 8; i++ ,z = z << 1){
            BIT_FLAGS[i] = z;
        }
    }

    /**
     * OR of the FLAG_ constants that match the params type, set only in the constructor and
     * checked by requireFlags.
     */
    public int flags;
    public final T view;
    public final ViewGroup.LayoutParams layoutParams;

    public ViewAnchor(T w, ViewGroup.LayoutParams layoutParams) {
        if (w == null) {
            ThrowHelper.throwNullPointer("Can not initial ViewAnchor<T> with a null view");
            // If the helper returns instead of throwing, throw null still throws a
            // NullPointerException, and it ends the branch for the compiler, so the final field
            // view is never assigned null.
            throw null;
        }
        this.view = w;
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
        w.setLayoutParams(layoutParams);
    }

    /**
     * Uses relative padding, so the first and third values become start and end, which swap sides
     * in right-to-left layouts.
     */
    public ViewAnchor<T> setPaddingAll(int padding) {
        view.setPaddingRelative(padding, padding ,padding ,padding);
        return this;
    }

    public ViewAnchor<T> setPaddingAllDp(int unit, int padding) {
        int px = toPixels(unit, padding);
        return setPaddingAll(px);
    }


    public ViewAnchor<T> setPaddingRelative(int start, int top, int end, int bottom) {
        view.setPaddingRelative(start, top, end ,bottom);
        return this;
    }

    public ViewAnchor<T> setPaddingRelativeDp(int unit, int start, int top, int end, int bottom) {
        return setPaddingRelative(
                toPixels(unit, start), toPixels(unit, top),
                toPixels(unit, end), toPixels(unit, bottom)
        );
    }

    /**
     * Reads the current start, top and end back from the view so that only the bottom changes; the
     * other single-side and axis setters keep the untouched sides in the same way.
     */
    public ViewAnchor<T> setPaddingBottom(int bottom) {
        view.setPaddingRelative(
                view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), bottom);
        return this;
    }

    public ViewAnchor<T> setPaddingBottomDp(int unit, int bottom) {
        return setPaddingBottom( toPixels(unit, bottom) );
    }

    public ViewAnchor<T> setPaddingEnd(int end) {
        view.setPaddingRelative(
                view.getPaddingStart(), view.getPaddingTop(), end, view.getPaddingBottom());
        return this;
    }

    public ViewAnchor<T> setPaddingEndDp(int unit, int end) {
        return setPaddingEnd(  toPixels(unit, end) );
    }

    /**
     * The same value goes to start and end while top and bottom are read back unchanged.
     */
    public ViewAnchor<T> setPaddingHorizontal(int horizontal) {
        view.setPaddingRelative(
                horizontal, view.getPaddingTop(), horizontal, view.getPaddingBottom());
        return this;
    }

    public ViewAnchor<T> setPaddingHorizontalDp(int unit, int horizontal) {
        return setPaddingHorizontal( toPixels(unit, horizontal) );
    }

    public ViewAnchor<T> setPaddingStart(int start) {
        view.setPaddingRelative(
                start, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    public ViewAnchor<T> setPaddingStartDp(int unit, int start) {
        return setPaddingStart(  toPixels(unit, start) );
    }

    public ViewAnchor<T> setPaddingTop(int top) {
        view.setPaddingRelative(
                view.getPaddingStart(), top, view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    public ViewAnchor<T> setPaddingTopDp(int unit, int top) {
        return setPaddingTop(  toPixels(unit, top) );
    }

    public ViewAnchor<T> setPaddingVertical(int vertical) {
        view.setPaddingRelative(
                view.getPaddingStart(), vertical, view.getPaddingEnd(), vertical);
        return this;
    }

    public ViewAnchor<T> setPaddingVerticalDp(int unit, int vertical) {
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
     * The cast to Extended is unchecked, so a consumer typed for a class the view is not fails
     * with ClassCastException inside accept; a null consumer leaves the anchor unchanged.
     */
    public <Extended> ViewAnchor<T> applyTo(ViewConsumer<Extended> extensionConsumer){
        if (extensionConsumer == null){
            return this;
        }
        extensionConsumer.accept((Extended) view);
        return this;
    }


    public T getView() {
        return view;
    }


    public ViewAnchor<T> setId(int id){
        view.setId(id);
        return this;
    }

    /**
     * Only linear and frame params carry gravity; for any other params type the call does nothing
     * and throws nothing.
     */
    public ViewAnchor<T> setGravity(int gravity){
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
    public ViewAnchor<T> setLayoutWeight(float i){
        requireFlags(FLAG_LINEAR);
        ((LinearLayout.LayoutParams) layoutParams).weight = i;
        return this;
    }

    /**
     * Takes raw pixels or the negative MATCH_PARENT and WRAP_CONTENT constants; the Dp variant
     * lets those negatives through toPixels unchanged.
     */
    public ViewAnchor<T> setWidth(int width){
        layoutParams.width = width;
        return this;
    }

    public ViewAnchor<T> setWidthDp(int unit, int width){
        return setWidth(toPixels(unit, width));
    }


    public ViewAnchor<T> setHeight(int height){
        layoutParams.height = height;
        return this;
    }

    public ViewAnchor<T> setHeightDp(int unit, int height){
       return setHeight(toPixels(unit, height));
    }

    /**
     * Each margin setter checks FLAG_MARGIN before its cast, so the combined setters below stop
     * with an exception at their first step when the params have no margins.
     */
    public ViewAnchor<T> setTopMargin(int i) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = i;
        return this;
    }

    public ViewAnchor<T> setTopMarginDp(int unit, int i) {
        return setTopMargin(toPixels(unit, i));
    }

    public ViewAnchor<T> setVerticalMargin(int i){
        // The two setters run in sequence, so top is assigned before bottom is checked, though
        // both check the same flag.
        return setTopMargin(i).setBottomMargin(i);
    }

    public ViewAnchor<T> setVerticalMarginDp(int unit, int i){
        return setVerticalMargin(toPixels(unit, i));
    }

    public ViewAnchor<T> setHorizontalMargin(int i){
        return setMarginStart(i).setMarginEnd(i);
    }

    public ViewAnchor<T> setHorizontalMarginDp(int unit, int i){
        return setHorizontalMargin(toPixels(unit, i));
    }

    /**
     * Every value, start and end included, goes through toPixels with the given unit; start and
     * end margins are stored as relative margins.
     */
    public ViewAnchor<T> setMargins(int unit, int start, int top, int end, int bottom) {
        return setTopMarginDp(unit, top)
                .setBottomMarginDp(unit, bottom)
                .setMarginStartDp(unit, start)
                .setMarginEndDp(unit, end);
    }

    public ViewAnchor<T> setMarginsDp(int unit, int marginSizeDp) {
        return setTopMarginDp(unit, marginSizeDp)
                .setBottomMarginDp(unit, marginSizeDp)
                .setMarginStartDp(unit, marginSizeDp)
                .setMarginEndDp(unit, marginSizeDp);
    }

    public ViewAnchor<T> setBottomMargin(int i) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = i;
        return this;
    }

    public ViewAnchor<T> setBottomMarginDp(int unit, int bottom) {
        return setBottomMargin( toPixels(unit, bottom) );
    }

    public ViewAnchor<T> setMarginStart(int i) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(i);
        return this;
    }

    public ViewAnchor<T> setMarginStartDp(int unit, int margin) {
        return setMarginStart(toPixels(unit, margin));
    }

    public ViewAnchor<T> setMarginEnd(int i) {
        requireFlags(FLAG_MARGIN);
        ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(i);
        return this;
    }

    public ViewAnchor<T> setMarginEndDp(int unit, int margin) {
        return setMarginEnd(toPixels(unit, margin));
    }

    /**
     * Needs relative params; alignWithParent only affects how this view is placed when an anchor
     * view a rule names is gone.
     */
    public ViewAnchor<T> setAlignWithParent(boolean b){
        requireFlags(FLAG_RELATIVE);
        ((RelativeLayout.LayoutParams) layoutParams).alignWithParent = b;
        return this;
    }

    public ViewAnchor<T> setBackgroundResource(int resId){
        view.setBackgroundResource(resId);
        return this;
    }

    public ViewAnchor<T> setBackgroundDrawable(Drawable drawable ){
        this.view.setBackground(drawable);
        return this;
    }

    public ViewAnchor<T> setBackgroundColor(int color){
        this.view.setBackgroundColor(color);
        return this;
    }

    /**
     * Each set bit adds one rule against the same anchor id: rules 0b100010 (34) matches masks 2
     * and 32 and adds END_OF then BELOW.
     */
    public ViewAnchor<T> addRules(int rules, int anchor){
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
    public ViewAnchor<T> setAlignment(int alignment){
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
    public ViewAnchor<T> setContentDescriptionRes(int contentDescription){
        return setContentDescriptionText(
                contentDescription == 0 ? null : (view.getContext().getString(contentDescription)));
    }

    public ViewAnchor<T> setContentDescriptionText(CharSequence description){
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
}
