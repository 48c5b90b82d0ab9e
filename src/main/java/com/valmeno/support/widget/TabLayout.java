package com.valmeno.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

/**
 * A row of text tabs for a ViewPager2: tapping a tab shows its page, and the tab of the page shown
 * is selected (its text colour's selected state) with a line under it in the indicator colour.
 */
public class TabLayout extends LinearLayout {
    public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ColorStateList textColor;
    public int textSize;
    public boolean allCaps = true;
    public Typeface typeface;
    public int typefaceStyle;
    public int selected = -1;
    private ViewPager2 pager;
    private ViewPager2.OnPageChangeCallback pageCallback;

    public TabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(ColorStateList color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            styleTab((TextView) getChildAt(i));
        }
    }

    public void setTextSize(int size) {
        textSize = size;
        for (int i = 0; i < getChildCount(); i++) {
            styleTab((TextView) getChildAt(i));
        }
    }

    public void setAllCaps(boolean caps) {
        allCaps = caps;
        for (int i = 0; i < getChildCount(); i++) {
            styleTab((TextView) getChildAt(i));
        }
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        for (int i = 0; i < getChildCount(); i++) {
            styleTab((TextView) getChildAt(i));
        }
    }

    /**
     * One tab per title, in pager order; the pager's current page is selected.
     */
    public void setupWithViewPager(ViewPager2 pager, String[] titles) {
        removeAllViews();
        int padding = dpToPx(12.0F);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            styleTab(tab);
            int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position, true));
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectTab(pager.getCurrentItem());
        if (this.pager != null) {
            this.pager.unregisterOnPageChangeCallback(pageCallback);
        }
        this.pager = pager;
        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        };
        pager.registerOnPageChangeCallback(pageCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(pageCallback);
            pager.registerOnPageChangeCallback(pageCallback);
            selectTab(pager.getCurrentItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(pageCallback);
        }
        super.onDetachedFromWindow();
    }

    public void selectTab(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    public void styleTab(TextView tab) {
        if (textColor != null) {
            tab.setTextColor(textColor);
        }
        if (textSize > 0) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        tab.setAllCaps(allCaps);
        tab.setTypeface(typeface, typefaceStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected < 0 || selected >= getChildCount() || indicatorPaint.getAlpha() == 0) {
            return;
        }
        View tab = getChildAt(selected);
        int height = dpToPx(2.0F);
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
