/*
 * Declares public static int resource identifiers that other code reads by field. The fields are
 * not final, so any code can reassign them, and the class holds no logic.
 * The numbers are style ids of another build (type 0x12); the fields the code reads take the
 * generated R's style of the same name.
 */
package unnamed;

import app.resources.ids.R;

public abstract class ResourceIds8 {
   public static int resourceIdA = 2131886081;
   public static int resourceIdB = 2131886082;
   public static int resourceIdC = R.style.resourceIdC;
   public static int resourceIdD = 2131886094;
   public static int resourceIdE = 2131886095;
   public static int resourceIdF = 2131886099;
   public static int resourceIdG = 2131886102;
   public static int resourceIdH = 2131886103;
   public static int resourceIdI = 2131886104;
   public static int resourceIdJ = 2131886113;
   public static int resourceIdK = 2131886115;
   public static int resourceIdL = 2131886118;
   public static int resourceIdM = 2131886121;
   public static int animationFromTop = R.style.animationFromTop;
   public static int animationFromBottom = R.style.animationFromBottom;
   public static int recyclerTheme = R.style.recyclerTheme;
   public static int seekBarTheme = R.style.seekBarTheme;
   public static int dialogTheme = R.style.dialogTheme;
}
