/*
 * Registers runtime-permission launchers on a fragment, and shows a message when a permission is
 * refused. Each register method wraps ActivityResultContracts.RequestPermission, and the caller
 * then passes the permission string to launch(). The AndroidX result API requires registration
 * before the fragment is started, so these belong in fragment setup.
 */
package app.util;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.resources.ids.ResourceIds;

import com.valmeno.support.utils.UiUtils;

public abstract class PermissionHelper {

    /** 注册权限请求 */
    public static ActivityResultLauncher<String> registerPermissionLauncher(Fragment fragment, Runnable onGranted) {
        return fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                if (onGranted != null) {
                    onGranted.run();
                }
            } else {
                // This variant has no denial callback; instead the user gets a message whose OK
                // action opens IntentUtils.createAppDetailsIntent.
                showPermissionDeniedDialog(fragment.getActivity());
            }
        });
    }

    /** 注册权限请求 (带拒绝回调) */
    public static ActivityResultLauncher<String> registerPermissionLauncherWithFallback(Fragment fragment, Runnable onGranted, Runnable onDenied) {
        return fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                if (onGranted != null) {
                    onGranted.run();
                }
            } else {
                // A null onDenied makes a refusal silent, with no message shown.
                if (onDenied != null) {
                    onDenied.run();
                }
            }
        });
    }

    /** 显示权限被拒绝的提示 */
    public static void showPermissionDeniedDialog(Activity activity) {
        // The activity is captured by the action lambda, so the intent is started from the same
        // activity that shows the message.
        UiUtils.showMessageResWithAction(activity, ResourceIds.permission_denied, android.R.string.ok,
                v -> IntentUtils.startActivitySafely(activity, IntentUtils.createAppDetailsIntent()));
    }
}
