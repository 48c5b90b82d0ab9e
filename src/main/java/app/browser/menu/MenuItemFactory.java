/*
 * Turns a stored menu id into a BrowserMenuItem and lists the ids that have an item. create maps
 * each known id to its own drawable, skin icon key and title resource and passes them to
 * createItem. createItem loads the drawable through SkinDrawables and the title string from the
 * context, and every item starts enabled and unchecked. Ids 21 and 22, and any other unlisted id,
 * fall to the default branch. getVisibleIds returns the same 39 known ids as a set, and the class
 * is abstract with only static methods, so it is used without an instance.
 */
package app.browser.menu;

import android.content.Context;

import app.browser.menu.item.BrowserMenuItem;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;

import java.util.HashSet;
import java.util.Set;

public abstract class MenuItemFactory {
    /**
     * Cases differ only in their resources; the last two arguments are always true and false, so
     * the caller sets state later, as BrowserMenuFragment.loadItems does.
     */
    public static BrowserMenuItem create(Context context, int id) {
        switch (id) {
            case 1:
                return createItem(context, id, DrawableRes.ic_menu_1, ResourceIds.menu_icon_key_1, ResourceIds.menu_title_1, true, false);
            case 2:
                return createItem(context, id, DrawableRes.ic_menu_2, ResourceIds.menu_icon_key_2, ResourceIds.menu_title_2, true, false);
            case 3:
                return createItem(context, id, DrawableRes.ic_menu_3, ResourceIds.menu_icon_key_3, ResourceIds.menu_title_3, true, false);
            case 4:
                return createItem(context, id, DrawableRes.ic_menu_4, ResourceIds.menu_icon_key_4, ResourceIds.menu_title_4, true, false);
            case 5:
                return createItem(context, id, DrawableRes.ic_menu_5, ResourceIds.menu_icon_key_5, ResourceIds.menu_title_5, true, false);
            case 6:
                return createItem(context, id, DrawableRes.ic_menu_6, ResourceIds.menu_icon_key_6, ResourceIds.menu_title_6, true, false);
            case 7:
                return createItem(context, id, DrawableRes.ic_menu_7, ResourceIds.menu_icon_key_7, ResourceIds.menu_title_7, true, false);
            case 8:
                return createItem(context, id, DrawableRes.ic_menu_8, ResourceIds.menu_icon_key_8, ResourceIds.menu_title_8, true, false);
            case 9:
                return createItem(context, id, DrawableRes.ic_menu_9, ResourceIds.menu_icon_key_9, ResourceIds.menu_title_9, true, false);
            case 10:
                return createItem(context, id, DrawableRes.ic_menu_10, ResourceIds.menu_icon_key_10, ResourceIds.menu_title_10, true, false);
            case 11:
                return createItem(context, id, DrawableRes.ic_menu_11, ResourceIds.menu_icon_key_11, ResourceIds.menu_title_11, true, false);
            case 12:
                return createItem(context, id, DrawableRes.ic_menu_12, ResourceIds.menu_icon_key_12, ResourceIds.menu_title_12, true, false);
            case 13:
                return createItem(context, id, DrawableRes.ic_menu_13, ResourceIds.menu_icon_key_13, ResourceIds.menu_title_13, true, false);
            case 14:
                return createItem(context, id, DrawableRes.ic_menu_14, ResourceIds.menu_icon_key_14, ResourceIds.menu_title_14, true, false);
            case 15:
                return createItem(context, id, DrawableRes.ic_menu_15, ResourceIds.menu_icon_key_15, ResourceIds.menu_title_15, true, false);
            case 16:
                return createItem(context, id, DrawableRes.ic_menu_16, ResourceIds.menu_icon_key_16, ResourceIds.menu_title_16, true, false);
            case 17:
                return createItem(context, id, DrawableRes.ic_menu_17, ResourceIds.menu_icon_key_17, ResourceIds.menu_title_17, true, false);
            case 18:
                return createItem(context, id, DrawableRes.ic_menu_18, ResourceIds.menu_icon_key_18, ResourceIds.menu_title_18, true, false);
            case 19:
                return createItem(context, id, DrawableRes.ic_menu_19, ResourceIds.menu_icon_key_19, ResourceIds.menu_title_19, true, false);
            case 20:
                return createItem(context, id, DrawableRes.ic_menu_20, ResourceIds.menu_icon_key_20, ResourceIds.menu_title_20, true, false);
            case 23:
                return createItem(context, id, DrawableRes.ic_menu_23, ResourceIds.menu_icon_key_23, ResourceIds.menu_title_23, true, false);
            case 24:
                return createItem(context, id, DrawableRes.ic_menu_24, ResourceIds.menu_icon_key_24, ResourceIds.menu_title_24, true, false);
            case 25:
                return createItem(context, id, DrawableRes.ic_menu_25, ResourceIds.menu_icon_key_25, ResourceIds.menu_title_25, true, false);
            case 26:
                return createItem(context, id, DrawableRes.ic_menu_26, ResourceIds.menu_icon_key_26, ResourceIds.menu_title_26, true, false);
            case 27:
                return createItem(context, id, DrawableRes.ic_menu_27, ResourceIds.menu_icon_key_27, ResourceIds.menu_title_27, true, false);
            case 28:
                return createItem(context, id, DrawableRes.ic_menu_28, ResourceIds.menu_icon_key_28, ResourceIds.menu_title_28, true, false);
            case 29:
                return createItem(context, id, DrawableRes.ic_menu_29, ResourceIds.menu_icon_key_29, ResourceIds.menu_title_29, true, false);
            case 30:
                return createItem(context, id, DrawableRes.ic_menu_30, ResourceIds.menu_icon_key_30, ResourceIds.menu_title_30, true, false);
            case 31:
                return createItem(context, id, DrawableRes.ic_menu_31, ResourceIds.menu_icon_key_31, ResourceIds.menu_title_31, true, false);
            case 32:
                return createItem(context, id, DrawableRes.ic_menu_32, ResourceIds.menu_icon_key_32, ResourceIds.menu_title_32, true, false);
            case 33:
                return createItem(context, id, DrawableRes.ic_menu_33, ResourceIds.menu_icon_key_33, ResourceIds.menu_title_33, true, false);
            case 34:
                return createItem(context, id, DrawableRes.ic_menu_34, ResourceIds.menu_icon_key_34, ResourceIds.menu_title_34, true, false);
            case 35:
                return createItem(context, id, DrawableRes.ic_menu_35, ResourceIds.menu_icon_key_35, ResourceIds.menu_title_35, true, false);
            case 36:
                return createItem(context, id, DrawableRes.ic_menu_36, ResourceIds.menu_icon_key_36, ResourceIds.menu_title_36, true, false);
            case 37:
                return createItem(context, id, DrawableRes.ic_menu_37, ResourceIds.menu_icon_key_37, ResourceIds.menu_title_37, true, false);
            case 38:
                return createItem(context, id, DrawableRes.ic_menu_38, ResourceIds.menu_icon_key_38, ResourceIds.menu_title_38, true, false);
            case 39:
                return createItem(context, id, DrawableRes.ic_menu_39, ResourceIds.menu_icon_key_39, ResourceIds.menu_title_39, true, false);
            case 40:
                return createItem(context, id, DrawableRes.ic_menu_40, ResourceIds.menu_icon_key_40, ResourceIds.menu_title_40, true, false);
            case 41:
                return createItem(context, id, DrawableRes.ic_menu_41, ResourceIds.menu_icon_key_41, ResourceIds.menu_title_41, true, false);
            // Lets a stale or unknown stored id still produce an item instead of failing.
            default:
                // Unknown ids become a blank item with id 22
                return createItem(context, BrowserMenuItem.EMPTY_ID, 0, 0, 0, true, false);
        }
    }

    /**
     * A title resource of 0 gives a null title instead of a string lookup, which the blank default
     * item relies on. The icon and key ids go to SkinDrawables unchanged.
     */
    public static BrowserMenuItem createItem(Context context, int id, int iconRes, int iconKeyRes, int titleRes, boolean enabled, boolean checked) {
        return new BrowserMenuItem(id, SkinDrawables.getDrawable(context, iconRes, iconKeyRes), titleRes == 0 ? null : context.getString(titleRes), enabled, checked);
    }

    /**
     * Returns a new HashSet on each call; the order of the array is not kept in the set.
     */
    public static Set getVisibleIds() {
        Set ids = new HashSet();
        // Ids 21 and 22 are absent, matching create, which has no case for them.
        int[] allIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 24, 25, 26, 23, 27, 28, 29,
                30, 31, 32, 33, 40, 34, 35, 36, 37, 38, 39, 41};
        // The bound 39 equals the array length, so every listed id is added; an id added to the
        // array also needs this bound raised.
        for (int i = 0; i < 39; i++) {
            ids.add(allIds[i]);
        }
        return ids;
    }
}
