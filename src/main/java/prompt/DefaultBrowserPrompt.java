package prompt;

import android.app.Activity;
import android.app.role.RoleManager;
import android.os.Build;

import app.storage.PrefsStore;

/**
 * Asks once, through the system's own dialog, to make this app the default browser.
 */
public abstract class DefaultBrowserPrompt {

    public static final int REQUEST_CODE = 0x6b72;
    public static final String KEY_PROMPTED = "default_browser_prompted";

    /**
     * May run on any thread; the request itself starts on the main thread.
     */
    public static void showIfNeeded(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        PrefsStore prefs = new PrefsStore(activity, "settings");
        if (prefs.getBoolean(KEY_PROMPTED, false)) {
            return;
        }
        RoleManager roleManager = activity.getSystemService(RoleManager.class);
        if (roleManager == null || !roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)
                || roleManager.isRoleHeld(RoleManager.ROLE_BROWSER)) {
            return;
        }
        prefs.putBoolean(KEY_PROMPTED, true);
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER), REQUEST_CODE);
            }
        });
    }
}
