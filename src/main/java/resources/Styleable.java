package resources;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Styleable {
    public static int[] SegmentedBar = R.styleable.SegmentedBar;
    public static int SegmentedBar_itemDrawableTint = R.styleable.SegmentedBar_itemDrawableTint;
    public static int SegmentedBar_itemTextSize = R.styleable.SegmentedBar_itemTextSize;
    public static int SegmentedBar_itemTextColor = R.styleable.SegmentedBar_itemTextColor;
    public static int SegmentedBar_itemHighlightColor = R.styleable.SegmentedBar_itemHighlightColor;
    public static int SegmentedBar_itemDrawablePadding = R.styleable.SegmentedBar_itemDrawablePadding;
    public static int SegmentedBar_itemDrawableWidth = R.styleable.SegmentedBar_itemDrawableWidth;
    public static int SegmentedBar_itemDrawableHeight = R.styleable.SegmentedBar_itemDrawableHeight;
    public static int SegmentedBar_itemMargin = R.styleable.SegmentedBar_itemMargin;
    public static int SegmentedBar_itemBackground = R.styleable.SegmentedBar_itemBackground;
    public static int[] menuAttrs = R.styleable.menuAttrs;
    public static int menuAttrs_drawableWidth = R.styleable.menuAttrs_drawableWidth;
    public static int menuAttrs_drawableHeight = R.styleable.menuAttrs_drawableHeight;
    public static int menuAttrs_tint = R.styleable.menuAttrs_tint;
}
