/*
 * Exposes device build properties and camera features as static helpers. Each string getter reads
 * its Build value once and keeps it in the shared cache under its own key, so later calls return
 * the stored string. cameraFlag is a plain static switch read and written through its accessors.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

public abstract class DeviceInfo {
    /**
     * Maps each getter's key, 1 to 7, to its string; only these getters write to it.
     */
    public static final SparseArray cache = new SparseArray();
    public static boolean cameraFlag = false;
    /**
     * Captured once, when the class is initialised.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static boolean getCameraFlag() {
        return cameraFlag;
    }

    public static void setCameraFlag(boolean flag) {
        cameraFlag = flag;
    }

    public static String getBrand() {
        String value = (String) cache.get(1);

        // A null from get means not cached yet; if the Build value is itself null, every call
        // reads Build again.
        if (value == null) {
            value = Build.BRAND;
            cache.put(1, value);
        }

        return value;
    }

    public static String getDisplay() {
        String value = (String) cache.get(6);
        if (value == null) {
            value = Build.DISPLAY;
            cache.put(6, value);
        }

        return value;
    }

    public static String getModel() {
        String value = (String) cache.get(2);
        if (value == null) {
            value = Build.MODEL;
            cache.put(2, value);
        }

        return value;
    }

    public static String getProduct() {
        String value = (String) cache.get(3);
        if (value == null) {
            value = Build.PRODUCT;
            cache.put(3, value);
        }

        return value;
    }

    public static String getRelease() {
        String value = (String) cache.get(5);
        if (value == null) {
            value = Build.VERSION.RELEASE;
            cache.put(5, value);
        }

        return value;
    }

    public static String getAbis() {
        String value = (String) cache.get(4);
        if (value == null) {
            // Joins all supported ABIs with single spaces, for example arm64-v8a armeabi-v7a.
            value = TextUtils.join(" ", Build.SUPPORTED_ABIS);
            cache.put(4, value);
        }

        return value;
    }

    public static String getManufacturer() {
        String value = (String) cache.get(7);
        if (value == null) {
            value = Build.MANUFACTURER;
            cache.put(7, value);
        }

        return value;
    }

    public static boolean hasCamera(Context context) {
        // With no context or package manager the camera is assumed present and true is returned.
        if (context == null) return true;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return true;

        // The camera.any feature counts a camera facing either way.
        return packageManager.hasSystemFeature("android.hardware.camera.any");
    }

    public static boolean hasCameraFlash(Context context) {
        if (context == null) return true;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return true;

        return packageManager.hasSystemFeature("android.hardware.camera.flash");
    }
}
