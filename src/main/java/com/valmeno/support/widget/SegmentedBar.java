/*
 * Builds a row of equally wide tappable items, each a TextView with an icon above its title, and
 * keeps one of them highlighted in bold with the highlight color. Attribute values read at
 * construction and later setter calls only store styling. buildItems reads that styling when it
 * creates the items, so styling changes must come before setItems to take effect. Clicking an item
 * moves the highlight through setHighlighted and then notifies the HighlightChangedListener. The
 * highlighted index is a child position, and -1 means no item is highlighted.
 */
package com.valmeno.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.Styleable;
import com.valmeno.support.utils.ActivityUtils;

import java.util.Arrays;

public class SegmentedBar extends LinearLayout {

    /**
     * Transparent means icons are left untinted; any other color tints the icons that are not
     * highlighted.
     */
    public int tint;
    public int textColor;
    public int highlightColor;
    public int drawablePadding;
    public Drawable itemBackground;
    public int drawableWidth;
    public int drawableHeight;
    public final int[] itemPadding = new int[4];
    public final int[] itemMargin = new int[4];
    /**
     * Pixels; the attribute fallback of 14 is in raw pixels, not scaled.
     */
    public int textSize;
    public HighlightChangedListener highlightListener;
    public int highlighted = -1;

    public SegmentedBar(Context context) {
        this(context, null);
    }

    public SegmentedBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedBar(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public final void readAttributes(Context context, AttributeSet attrs,
                                int defStyle, int themeRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SegmentedBar,
                defStyle, themeRes);
        tint = a.getColor(Styleable.SegmentedBar_itemDrawableTint, Color.TRANSPARENT);
        textSize = a.getDimensionPixelSize(Styleable.SegmentedBar_itemTextSize, 14);
        textColor = a.getColor(Styleable.SegmentedBar_itemTextColor, Color.BLACK);
        highlightColor = a.getColor(Styleable.SegmentedBar_itemHighlightColor, Color.BLUE);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        drawablePadding = a.getDimensionPixelSize(Styleable.SegmentedBar_itemDrawablePadding,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm));
        drawableWidth = a.getDimensionPixelSize(Styleable.SegmentedBar_itemDrawableWidth,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm));
        // Height falls back to the resolved width, so giving only a width attribute produces
        // square icons.
        drawableHeight = a.getDimensionPixelSize(Styleable.SegmentedBar_itemDrawableHeight, drawableWidth);
        // One value fills all four sides, for both padding and margin, in the left, top, right,
        // bottom order that buildItems reads.
        Arrays.fill(itemPadding, a.getDimensionPixelSize(Styleable.SegmentedBar_itemDrawablePadding,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm)));
        Arrays.fill(itemMargin, a.getDimensionPixelSize(Styleable.SegmentedBar_itemMargin,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm)));
        // This is null when the attribute is absent. buildItems copies a background for every
        // item, so in that case one must be set with a setter first.
        itemBackground = a.getDrawable(Styleable.SegmentedBar_itemBackground);
        // recycle returns the TypedArray to the system, so it must not be read afterwards.
        a.recycle();
    }

    public void setItemsFromResource(int itemTitlesId,
                                     int[] iconResIds, int itemHighlited) {
        setItems(getContext().getResources().getStringArray(itemTitlesId),
                iconResIds, itemHighlited);
    }

    public void setItems(String[] itemTitles,
                         int[] iconResIds, int itemHighlited) {
        // iconResIds must have at least as many entries as itemTitles, since buildItems reads one
        // icon per title; any extra icons go unused.
        Drawable[] drawables = new Drawable[iconResIds.length];
        for (int i = 0; i < iconResIds.length; i++)
            drawables[i] = ActivityUtils.getDrawable(getContext(), iconResIds[i]);
        buildItems(itemTitles, drawables, itemHighlited);
    }

    public void buildItems(String[] itemTitles, Drawable[] icons,
                              int itemHighlited) {
        // Replaces all previous items. highlighted is set directly, so the listener is not called
        // for the initial highlight.
        removeAllViews();
        highlighted = itemHighlited;
        int count = itemTitles.length;
        // Width 0 with weight 1 splits the row equally between items; a single params object is
        // shared by every item.
        LayoutParams params = new LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = itemMargin[0];
        params.topMargin = itemMargin[1];
        params.rightMargin = itemMargin[2];
        params.bottomMargin = itemMargin[3];
        params.weight = 1;
        // A zero size takes the other dimension; if both are 0, the icons get empty bounds.
        if (drawableWidth == 0)
            drawableWidth = drawableHeight;
        if (drawableHeight == 0)
            drawableHeight = drawableWidth;
        for (int i = 0; i < count; i++) {
            Drawable drawable = icons[i];
            // Bounds must be set before setCompoundDrawables, which uses them as given. Each icon
            // must be non-null.
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            TextView textView = new TextView(getContext());
            textView.setText(itemTitles[i]);
            // Uses the top slot, which updateItemStyle reads back as index 1.
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setPadding(itemPadding[0], itemPadding[1],
                    itemPadding[2], itemPadding[3]);
            textView.setCompoundDrawablePadding(drawablePadding);
            textView.setLayoutParams(params);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Gives each item a separate drawable instance built from the background's state,
            // instead of one instance shared by all items.
            textView.setBackground(itemBackground.mutate()
                    .getConstantState().newDrawable());
            textView.setClickable(true);
            textView.setFocusable(true);

            // Copied into a final local so each click listener keeps its own index.
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called on every click, even on the item that is already
                    // highlighted, although setHighlighted then changes nothing.
                    setHighlighted(index);
                    if (highlightListener != null)
                        highlightListener.onHighlightChanged(index);
                }
            });
            updateItemStyle(textView, i == itemHighlited);
            addView(textView);
        }
    }

    public final void updateItemStyle(TextView textView, boolean highlited) {
        // Null comes from getChildAt when the index is -1 or out of range, for example on the
        // first highlight when none was set.
        if (textView == null)
            return;
        textView.setTextColor(highlited ? highlightColor : textColor);
        textView.setTypeface(Typeface.defaultFromStyle(highlited ?
                Typeface.BOLD : Typeface.NORMAL));
        Drawable drawable = textView.getCompoundDrawables()[1];
        if (drawable != null) {
            // SRC_ATOP recolors the icon's opaque pixels: the highlighted icon takes
            // highlightColor, and the others take the tint.
            if (tint != Color.TRANSPARENT)
                drawable.setColorFilter(
                        highlited ? highlightColor : tint,
                        PorterDuff.Mode.SRC_ATOP);
            else
                drawable.setColorFilter(null);
        }
    }

    public int getHighlighted() {
        return highlighted;
    }

    public void setHighlightChangedListener(HighlightChangedListener listener) {
        this.highlightListener = listener;
    }

    public void setHighlighted(int index) {
        // A call with the current index returns early and skips restyling.
        if (index == highlighted)
            return;
        updateItemStyle((TextView) getChildAt(highlighted), false);
        updateItemStyle((TextView) getChildAt(index), true);
        this.highlighted = index;
    }

    public void setItemBackground(Drawable drawable) {
        this.itemBackground = drawable;
    }

    public void setItemBackgroundResource(int resId) {
        // 0 is never a valid resource id, so the current background is kept.
        if (resId == 0)
            return;
        this.itemBackground = ActivityUtils.getDrawable(getContext(),
                resId);
    }

    public void setItemDrawablePadding(int padding) {
        this.drawablePadding = padding;
    }

    public void setItemDrawableTint(int tint) {
        this.tint = tint;
    }

    public void setItemDrawableWidth(int width) {
        this.drawableWidth = width;
    }

    public void setItemDrawaleHeight(int height) {
        this.drawableHeight = height;
    }

    public void setItemHighlightColor(int color) {
        this.highlightColor = color;
    }

    public void setItemTextColor(int color) {
        this.textColor = color;
    }

    public void setItemTextSize(int size) {
        this.textSize = size;
    }

    public interface HighlightChangedListener {

        void onHighlightChanged(int highlighted);
    }
}
