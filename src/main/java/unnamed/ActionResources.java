/*
 * Maps numeric action codes to an icon and a title for display, and both switches use the same
 * code numbers. Codes 21, 22 and anything out of range have no entry, so both methods return null
 * for them and callers must handle that. Code 30 reuses the cancel icon of code 7 but has its own
 * close title.
 */
package unnamed;

import app.resources.ids.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import app.skin.SkinDrawables;

public abstract class ActionResources {
    /**
     * Each icon comes from SkinDrawables.getDrawable with a drawable and, as the third argument,
     * either a string resource or 0. That choice is fixed for each code.
     */
    public static Drawable getIcon(Context ctx, int action) {
        switch (action) {
            // Codes 0, 2, 3, 10, 11, 16 and 27 pass 0 as the third argument.
            case 0: return SkinDrawables.getDrawable(ctx, R.drawable.ic_ump_manage_consent, 0);
            case 1: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_add_bookmark, R.string.icon_menu_add_bookmark);
            case 2: return SkinDrawables.getDrawable(ctx, R.drawable.ic_sb_open, 0);
            case 3: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_downloads, 0);
            case 4: return SkinDrawables.getDrawable(ctx, R.drawable.ic_website_insets, R.string.icon_website_insets);
            case 5: return SkinDrawables.getDrawable(ctx, R.drawable.ic_settings, R.string.icon_settings);
            case 6: return SkinDrawables.getDrawable(ctx, R.drawable.ic_app_back, R.string.icon_app_back);
            // Codes 7 and 30 fall through to the same drawable and string resource; only their
            // titles differ.
            case 7:
            case 30: return SkinDrawables.getDrawable(ctx, R.drawable.ic_app_cancel, R.string.icon_app_cancel);
            case 8: return SkinDrawables.getDrawable(ctx, R.drawable.ic_sb_copy, R.string.icon_sb_copy);
            case 9: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_bookmarks, R.string.icon_menu_bookmarks);
            case 10: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_forward, 0);
            case 11: return SkinDrawables.getDrawable(ctx, R.drawable.ic_edit_save, 0);
            case 12: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_history, R.string.icon_menu_history);
            case 13: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_history_list, R.string.icon_menu_history_list);
            // Code 14 draws the same image as code 4 but passes a different string resource.
            case 14: return SkinDrawables.getDrawable(ctx, R.drawable.ic_website_insets, R.string.icon_menu_task_manager);
            case 15: return SkinDrawables.getDrawable(ctx, R.drawable.ic_image, R.string.icon_image);
            case 16: return SkinDrawables.getDrawable(ctx, R.drawable.ic_app_delete, 0);
            case 17: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_night_mode, R.string.icon_menu_night_mode);
            case 18: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_desktop_mode, R.string.icon_menu_desktop_mode);
            case 19: return SkinDrawables.getDrawable(ctx, R.drawable.ic_app_manual, R.string.icon_app_manual);
            case 20: return SkinDrawables.getDrawable(ctx, R.drawable.ic_submenu_websettings, R.string.icon_submenu_websettings);
            // Numbering jumps from 20 to 23, so 21 and 22 reach the default branch.
            case 23: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_home, R.string.icon_menu_home);
            case 24: return SkinDrawables.getDrawable(ctx, R.drawable.ic_menu_read_aloud, R.string.icon_menu_read_aloud);
            case 25: return SkinDrawables.getDrawable(ctx, R.drawable.ic_rapid_menu_add_ons, R.string.icon_rapid_menu_add_ons);
            case 26: return SkinDrawables.getDrawable(ctx, R.drawable.ic_action_unlock, R.string.icon_action_unlock);
            case 27: return SkinDrawables.getDrawable(ctx, R.drawable.ic_spf_scan, 0);
            case 28: return SkinDrawables.getDrawable(ctx, R.drawable.ic_action_lock, R.string.icon_action_lock);
            case 29: return SkinDrawables.getDrawable(ctx, R.drawable.ic_permissions, R.string.icon_permissions);
            // Covers 21, 22, negative values and anything above 30.
            default: return null;
        }
    }

    /**
     * Each title comes straight from ctx.getString with one string resource per code. The codes
     * match getIcon, except that 7 and 30 get separate titles here.
     */
    public static String getTitle(Context ctx, int action) {
        switch (action) {
            case 0: return ctx.getString(R.string.ump_manage_consent);
            case 1: return ctx.getString(R.string.menu_add_bookmark);
            case 2: return ctx.getString(R.string.sb_open);
            case 3: return ctx.getString(R.string.menu_downloads);
            case 4: return ctx.getString(R.string.website_insets);
            case 5: return ctx.getString(R.string.settings);
            case 6: return ctx.getString(R.string.app_back);
            case 7: return ctx.getString(R.string.app_cancel);
            case 8: return ctx.getString(R.string.sb_copy);
            case 9: return ctx.getString(R.string.menu_bookmarks);
            case 10: return ctx.getString(R.string.menu_forward);
            case 11: return ctx.getString(R.string.edit_save);
            case 12: return ctx.getString(R.string.menu_history);
            case 13: return ctx.getString(R.string.menu_history_list);
            case 14: return ctx.getString(R.string.menu_task_manager);
            case 15: return ctx.getString(R.string.image);
            case 16: return ctx.getString(R.string.app_delete);
            case 17: return ctx.getString(R.string.menu_night_mode);
            case 18: return ctx.getString(R.string.menu_desktop_mode);
            case 19: return ctx.getString(R.string.app_manual);
            case 20: return ctx.getString(R.string.submenu_websettings);
            case 23: return ctx.getString(R.string.menu_home);
            case 24: return ctx.getString(R.string.menu_read_aloud);
            case 25: return ctx.getString(R.string.rapid_menu_add_ons);
            case 26: return ctx.getString(R.string.action_unlock);
            case 27: return ctx.getString(R.string.spf_scan);
            case 28: return ctx.getString(R.string.action_lock);
            case 29: return ctx.getString(R.string.permissions);
            case 30: return ctx.getString(R.string.app_close);
            // Unknown codes, including 21 and 22, yield null.
            default:
                StringConcat.of("No title for action: ", action);
                return null;
        }
    }
}
