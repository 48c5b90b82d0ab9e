/*
 * Sixteen public static int fields with fixed values, read by other code by name. They are not
 * final, so any code can reassign them and every reader then sees the new value. The values rise
 * in the same order as the numbered names.
 */
package unnamed;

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
}
