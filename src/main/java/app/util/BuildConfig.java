package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

import app.resources.ids.ResourceIds;

/**
 * What the running build is (name, version, debuggable) and the small keyboard and view helpers
 * the screens share. The build facts are read once from the package, when the first activity
 * calls init; until then the build counts as a release build.
 */
public abstract class BuildConfig {

    public static boolean debug;
    public static String appName = "";
    public static String versionName = "";
    public static long versionCode;

    public static void init(Activity activity) {
        Context context = activity.getApplicationContext();
        ApplicationInfo info = context.getApplicationInfo();
        debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        appName = String.valueOf(context.getPackageManager().getApplicationLabel(info));
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugBuild() {
        return isDebug();
    }

    public static boolean isInternalBuild() {
        return isDebug();
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Chinese language in mainland China.
     */
    public static boolean isChinaEdition() {
        return isChinese() && "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static String getAppName() {
        return appName;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getBuildInfo() {
        return versionName + " (" + versionCode + ")" + (debug ? " debug" : "");
    }

    public static String getDeviceInfo(Context context) {
        return "App: " + getBuildInfo() + "\n"
                + "Package: " + context.getPackageName() + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Locale: " + Locale.getDefault();
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(EditText editText) {
        release(editText);
    }

    public static void hideSoftInput(EditText editText) {
        release(editText);
    }

    /**
     * Hides the keyboard a view's window shows and takes the focus from the view.
     */
    public static void release(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    /**
     * Drops the pager's adapter, so the pages it holds can go with the view.
     */
    public static void clear(ViewPager2 pager) {
        pager.setAdapter(null);
    }

    public static void openRatingPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Tells the user that a permission the action needed was refused.
     */
    public static void onPermissionDenied(Context context) {
        Toast.makeText(context, ResourceIds.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the app again from its launcher activity, on a new task.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
