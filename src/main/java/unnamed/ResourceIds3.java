/*
 * Holds eleven integer resource identifiers, resId0 to resId10, with consecutive values; they are
 * static but not final, so they can be reassigned.
 */
package unnamed;

public abstract class ResourceIds3 {
    public static int resId0 = 2131362037;
    public static int resId1 = 2131362038;
    public static int resId2 = 2131362039;
    public static int resId3 = 2131362040;
    public static int resId4 = 2131362041;
    public static int resId5 = 2131362042;
    public static int resId6 = 2131362043;
    public static int resId7 = 2131362044;
    public static int resId8 = 2131362045;
    public static int resId9 = 2131362046;
    public static int resId10 = 2131362047;

}
