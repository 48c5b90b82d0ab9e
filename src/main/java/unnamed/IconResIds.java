/*
 * Static drawable resource ids; the fields are not final, so code elsewhere can reassign them, and
 * later readers see the new id.
 */
package unnamed;

import app.resources.ids.R;

public abstract class IconResIds {
    public static int iconBase = R.drawable.ic_browser_base;
    public static int iconSmall = R.drawable.ic_smooth_small;
    public static int iconMedium = R.drawable.ic_smooth_medium;
    public static int iconLarge = R.drawable.ic_smooth_large;
    public static int iconXLarge = R.drawable.ic_smooth_xlarge;
    public static int iconHuge = R.drawable.ic_smooth_huge;
    public static int siteIcon = R.drawable.siteIcon;
}
