/*
 * Holds three int arrays of resource attribute ids, plus public mutable int fields giving
 * positions within them, each named after the array it indexes.
 */
package unnamed;

public abstract class ResourceIds9 {
   public static int preferenceAttrs_11 = 11;
   public static int preferenceAttrs_12 = 12;
   public static int preferenceAttrs_13 = 13;
   public static int preferenceAttrs_14 = 14;
   public static int preferenceAttrs_15 = 15;
   public static int preferenceAttrs_16 = 16;
   public static int preferenceAttrs_17 = 17;
   /**
    * An unassigned static int defaults to 0, so styleable_0 indexes the first entry; no
    * styleable_2 field exists.
    */
   public static int styleable_0;
   public static int styleable_1 = 1;
   public static int styleable_3 = 3;
   public static int styleable_4 = 4;
   public static int styleable_5 = 5;
   public static int styleable_6 = 6;
   public static int styleable_7 = 7;
   public static int styleable_8 = 8;
   public static int styleable_9 = 9;
   public static int attrGroup_0;
   public static int attrGroup_1 = 1;
   public static int attrGroup_2 = 2;
   public static int preferenceAttrs_0;
   public static int preferenceAttrs_1 = 1;
   public static int preferenceAttrs_2 = 2;
   public static int preferenceAttrs_3 = 3;
   public static int preferenceAttrs_4 = 4;
   public static int preferenceAttrs_5 = 5;
   public static int preferenceAttrs_6 = 6;
   public static int preferenceAttrs_7 = 7;
   public static int preferenceAttrs_8 = 8;
   public static int preferenceAttrs_9 = 9;
   public static int preferenceAttrs_10 = 10;
   /**
    * Ten entries, so styleable_0 through styleable_9 are all in range.
    */
   public static int[] styleable = {2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968628,
         2130968629, 2130968630, 2130968631, 2130968632};
   /**
    * Three entries, indexed by attrGroup_0 to attrGroup_2.
    */
   public static int[] attrGroup = {2130968586, 2130968587, 2130968588};
   /**
    * Eighteen entries, matching preferenceAttrs_0 through preferenceAttrs_17.
    */
   public static int[] preferenceAttrs = {2130968582, 2130968583, 2130968584, 2130968621, 2130968622, 2130968637,
         2130968641, 2130968644, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653,
         2130968654, 2130968657, 2130968658};
}
