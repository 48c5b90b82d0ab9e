/*
 * Sixteen public static int fields with fixed values, read by other code by name. They are not
 * final, so any code can reassign them and every reader then sees the new value. The values rise
 * in the same order as the numbered names.
 */
package unnamed;

import app.resources.ids.R;

public abstract class ThemeAttrs
{
    public static int themeAttr01 = 2130968581;

    public static int themeAttr02 = 2130968585;

    public static int themeAttr03 = 2130968605;

    public static int themeAttr04 = 2130968606;

    public static int themeAttr05 = 2130968607;

    public static int themeAttr06 = 2130968608;

    public static int themeAttr07 = 2130968610;

    public static int themeAttr08 = 2130968611;

    public static int themeAttr09 = 2130968612;

    public static int themeAttr10 = 2130968613;
    
    public static int themeAttr11 = 2130968614;

    public static int themeAttr12 = 2130968616;

    public static int themeAttr13 = 2130968617;
    
    public static int themeAttr14 = 2130968618;

    public static int themeAttr15 = 2130968619;

    public static int themeAttr16 = 2130968655;
    public static int highlightColor = R.attr.highlightColor;
    public static int iconTint = R.attr.iconTint;
    public static int tipForeground = R.attr.tipForeground;
    public static int titleTextColor = R.attr.titleTextColor;
    public static int previewTextColor = R.attr.previewTextColor;
    public static int panelColor = R.attr.panelColor;
    public static int backgroundColor = R.attr.backgroundColor;
    public static int outlineColor = R.attr.outlineColor;
    public static int bubbleBackground = R.attr.bubbleBackground;
    public static int bubbleText = R.attr.bubbleText;
    public static int controlsBackground = R.attr.controlsBackground;
    public static int subtitleTextColor = R.attr.subtitleTextColor;
    public static int checkBoxTextColor = R.attr.checkBoxTextColor;
    public static int iconColor = R.attr.iconColor;
    public static int footerColor = R.attr.footerColor;
    public static int faviconPlaceholderTint = R.attr.faviconPlaceholderTint;
    public static int tabCountColor = R.attr.tabCountColor;
    public static int tabTextColor = R.attr.tabTextColor;
    public static int siteIconTint = R.attr.siteIconTint;
    public static int placeholderTextColor = R.attr.placeholderTextColor;
    public static int pageBackground = R.attr.pageBackground;
    public static int textColorPrimary = R.attr.textColorPrimary;
    public static int textColorSecondary = R.attr.textColorSecondary;
    public static int messageTextColor = R.attr.messageTextColor;
    public static int TEXT_COLOR_PRIMARY = R.attr.TEXT_COLOR_PRIMARY;
    public static int ICON_TINT = R.attr.ICON_TINT;
    public static int placeholder = R.attr.placeholder;
}
