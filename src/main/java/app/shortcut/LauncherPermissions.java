/*
 * Works out an int status about launcher shortcuts for the current device maker, and offers a few
 * related shortcut helpers. checkLauncherPermission matches the lowercased manufacturer string and
 * hands off to one maker-specific probe: reflection on a vendor class, a reflective AppOpsManager
 * call, or a content-provider query. Each probe returns 0, -1 or 1 from what it found, and 2 when
 * it could not tell, including on a lookup failure. getIconSize, hasPinnedShortcut and
 * refreshShortcuts are independent static helpers and share no state with the probes.
 */
package app.shortcut;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import logging.Logger;

/**
 * Launcher Permissions Detector
 */
public abstract class LauncherPermissions {

    /**
     * Lowercased with Locale.ROOT once, at class load, so the contains checks below match the same
     * way whatever the device locale is.
     */
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);

    /**
     * Check permission for Huawei devices
     *
     * @param context      Context
     * @return result(Status Code)
     */
    public static int checkHuaweiPermission(Context context) {
        // Built only as the argument of the reflective call; nothing here sends it.
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        boolean result = false;
        try {
            // The class exists only in that maker's framework; elsewhere Class.forName throws and
            // the method answers 2.
            Class<?> pmClz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method methodCanSend = pmClz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // A null result fails when it is unboxed to boolean, with a NullPointerException that
            // the last catch maps to 2 like the other failures.
            result = (Boolean) methodCanSend.invoke(pmClz, context, intent);
        } catch (ClassNotFoundException e) {
            Logger.log(e);
            return 2;
        } catch (NoSuchMethodException e) {
            Logger.log(e);
            return 2;
        } catch (IllegalAccessException e) {
            Logger.log(e);
            return 2;
        } catch (InvocationTargetException e) {
            Logger.log(e);
            return 2;
        } catch (NullPointerException e) {
            Logger.log(e);
            return 2;
        }
        // true gives 0 and false gives -1.
        return result ? 0 : -1;
    }

    /**
     * Check permission for Xiaomi devices
     *
     * @param context      Context
     * @return result(Status Code)
     */
    public static int checkXiaomiOps(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String pkgName = context.getApplicationContext().getPackageName();
            // The op code is passed as it stands to checkOpNoThrow, together with this app's uid
            // and package name.
            int ifServiceStatus = 10017;
            int uid = context.getApplicationInfo().uid;
            Class<?> clazz = Class.forName(AppOpsManager.class.getName());
            // The three-argument checkOpNoThrow is looked up by reflection; if it is absent or the
            // service is null, the exception lands in the catch and gives 2.
            Method method = clazz.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object o = method.invoke(ops, ifServiceStatus, uid, pkgName);
            if (o == null) {
                return 2;
            }
            // The result is matched by its string form: "0" gives 0, "1" gives -1, "5" gives 1,
            // and any other value gives 2.
            switch (o.toString()) {
                case "0":
                    return 0;
                case "1":
                    return -1;
                case "5":
                    return 1;
                default:
                    return 2;
            }
        } catch (Exception ignore) {
            return 2;
        }
    }

    /**
     * Check permission for OPPO, OnePlus or realme devices
     *
     * @param context      Context
     * @return result(Status Code)
     */
    public static int checkOppoSettings(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return 2;
        }
        // Reads a secure setting through the settings content URI; each row's value is then
        // searched for the package entry below.
        final Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
        // try-with-resources closes the cursor on every return path, including the early returns
        // inside the loop.
        try (Cursor cursor = resolver.query(uri, new String[]{"value"}, null, null, null)) {
            if (cursor != null) {
                // A null or empty cursor answers 2 at once.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String value = cursor.getString(0);
                        // The first row holding the entry followed by ", 1" gives 0, and followed
                        // by ", 0" gives -1; rows with neither are skipped.
                        if (value.contains("mark.via.gp, 1")) {
                            return 0;
                        } else if (value.contains("mark.via.gp, 0")) {
                            return -1;
                        }
                    }
                } else {
                    return 2;
                }
            } else {
                return 2;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // Reached after a logged failure, or when no row held either entry.
        return 2;
    }

    /**
     * Check permission for vivo devices
     *
     * @param context Context
     * @return The result
     */
    public static int checkVivoProvider(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return 2;
        }
        Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
        // Queries the launcher's favorites provider for rows with itemType 30 whose intent starts
        // with the package prefix in the selection args, reading only the permission column.
        try (Cursor query = resolver.query(uri, new String[]{"shortcutPermission"}, "itemType = ? and intent like ?", new String[]{"30", "mark.via.gp/%"}, null)) {
            if (query != null) {
                if (query.getCount() > 0) {
                    while (query.moveToNext()) {
                        int status = query.getInt(0);
                        // Codes 1 and 17 give -1, 16 gives 0 and 18 gives 1; any other code moves
                        // on to the next row, and if no row matches the method returns 2.
                        switch (status) {
                            case 1:
                            case 17:
                                return -1;
                            case 16:
                                return 0;
                            case 18:
                                return 1;
                        }
                    }
                } else {
                    return 2;
                }
            } else {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Launcher Shortcut Permission check
     *
     * @param context      Context
     * @return result(Status Code)
     */
    public static int checkLauncherPermission(Context context) {
        // The first match wins, in this order; "oneplus" must be the whole string, while the other
        // names only need to appear inside it.
        if (manufacturer.contains("huawei")) {
            return checkHuaweiPermission(context);
        } else if (manufacturer.contains("xiaomi")) {
            return checkXiaomiOps(context);
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.equals("oneplus")) {// OPPO or OnePlus or realme
            return checkOppoSettings(context);
        } else if (manufacturer.contains("vivo")) {
            return checkVivoProvider(context);
        } else if (manufacturer.contains("samsung") || manufacturer.contains("meizu")) {
            // These two makers answer 0 without any probe.
            return 0;
        }
        // Any other maker gives 2, the same code the probes use when they cannot tell.
        return 2;
    }

    /**
     * Get large icon size of device
     */
    public static int getIconSize(Context context) {
        int result;
        // From API 26 the size is a fixed 108 dp converted to pixels; older releases ask
        // ActivityManager for the launcher's large icon size, and fall back to 48 dp when the
        // service is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = ViewUtils.dpToPx(context, 108.0F);
        } else {
            ActivityManager am = ActivityUtils.getSystemService(context, ActivityManager.class);
            if (am != null) {
                result = am.getLauncherLargeIconSize();
            } else {
                result = ViewUtils.dpToPx(context, 48.0F);
            }
        }
        return result;
    }

    /**
     * Check whether a pinned shortcut with the given id exists
     *
     * @return result
     */
    public static boolean hasPinnedShortcut(Context context, String cutId) {
        // A null or empty id, or an API level below 25, where ShortcutManager does not exist,
        // returns false without a query.
        if (cutId != null && !cutId.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager mgr = ActivityUtils.getSystemService(context, ShortcutManager.class);
            if (mgr == null) {
                return false;
            }
            // Linear scan of the pinned shortcuts; the first exact id match returns true.
            List<ShortcutInfo> shortcuts = mgr.getPinnedShortcuts();
            for (ShortcutInfo info : shortcuts) {
                if (cutId.equals(info.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void refreshShortcuts(Context context) {
        // A new refresher is built on every call, and nothing is kept between calls.
        ShortcutRefresher refresher = new ShortcutRefresher(context);
        refresher.refresh();
    }
}
