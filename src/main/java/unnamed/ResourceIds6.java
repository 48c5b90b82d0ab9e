/*
 * Holds integer layout resource ids as static fields. FolderPickerDialog inflates its view from
 * folderDialogLayout.
 */
package unnamed;

import app.resources.ids.R;

/** Layout resource IDs. */
public abstract class ResourceIds6 {

  /**
   * The fields are static but not final, so any code can reassign them, and readers always get the
   * current value. The ids are stored as plain numbers rather than being resolved by name.
   */
  public static int resourceIdLetterA = 2131558402;
  /**
   * FolderPickerDialog.A1 inflates this layout, so changing this value changes the dialog's view.
   */
  public static int folderDialogLayout = 2131558404;
  public static int resourceIdLetterC = 2131558405;
  public static int resourceIdLetterD = 2131558406;
  public static int resourceIdLetterE = 2131558407;
  public static int resourceIdLetterF = 2131558408;
  public static int resourceIdLetterG = 2131558409;
  public static int resourceIdLetterH = 2131558410;
  public static int resourceIdLetterI = 2131558411;
  public static int resourceIdLetterJ = 2131558412;
  public static int resourceIdLetterK = 2131558413;
  public static int resourceIdLetterL = 2131558414;
  public static int resourceIdLetterM = 2131558415;
  public static int resourceIdLetterN = 2131558416;
  public static int resourceIdLetterO = 2131558417;
  public static int resourceIdLetterP = 2131558418;
  public static int resourceIdLetterQ = 2131558419;
  public static int resourceIdLetterR = 2131558420;
  public static int resourceIdLetterS = 2131558421;
  public static int resourceIdLetterT = 2131558422;
  public static int resourceIdLetterU = 2131558423;
  public static int resourceIdLetterV = 2131558424;
  public static int resourceIdLetterW = 2131558425;
  public static int resourceIdLetterX = 2131558426;
  public static int resourceIdLetterY = 2131558427;
  public static int resourceIdLetterZ = 2131558428;

  /**
   * This second group carries on from the same numeric range as the lettered fields above, with
   * one value skipped between resourceIdB and resourceIdC.
   */
  public static int resourceIdA = 2131558429;
  public static int resourceIdB = 2131558430;
  public static int resourceIdC = 2131558432;
  public static int resourceIdD = 2131558433;
  public static int listItemSelectable = R.layout.listItemSelectable;
  public static int listItem = R.layout.listItem;
  public static int playbackDialogLayout = R.layout.playbackDialogLayout;
  public static int loginDialog = R.layout.loginDialog;
  public static int favoriteEditDialog = R.layout.favoriteEditDialog;
  public static int recordItem = R.layout.recordItem;
  public static int editItemLayout = R.layout.editItemLayout;
}
