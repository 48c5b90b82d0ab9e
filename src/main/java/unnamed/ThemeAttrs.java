/*
 * Sixteen public static int fields with fixed values, read by other code by name. They are not
 * final, so any code can reassign them and every reader then sees the new value. The values rise
 * in the same order as the numbered names.
 * aapt numbers attr as the first type (0x7f01....), so these 0x7f04.... numbers name no attr in
 * this build: the fields the code reads take the generated R's attr of the same name.
 */
package unnamed;

import app.resources.ids.R;

public abstract class ThemeAttrs
{
    public static int themeAttr01 = 2130968581;

    public static int themeAttr02 = R.attr.themeAttr02;

    public static int themeAttr03 = R.attr.themeAttr03;

    public static int themeAttr04 = 2130968606;

    public static int themeAttr05 = R.attr.themeAttr05;

    public static int themeAttr06 = R.attr.themeAttr06;

    public static int themeAttr07 = R.attr.themeAttr07;

    public static int themeAttr08 = R.attr.themeAttr08;

    public static int themeAttr09 = R.attr.themeAttr09;

    public static int themeAttr10 = R.attr.themeAttr10;
    
    public static int themeAttr11 = R.attr.themeAttr11;

    public static int themeAttr12 = R.attr.themeAttr12;

    public static int themeAttr13 = R.attr.themeAttr13;
    
    public static int themeAttr14 = R.attr.themeAttr14;

    public static int themeAttr15 = R.attr.themeAttr15;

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
