package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work on one shared pool, and the way back to the main thread.
 */
public abstract class ThreadUtils {

    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs on the main thread unless the activity is gone or finishing by then.
     */
    public static void runOnUiThread(Activity activity, Runnable task) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                task.run();
            }
        });
    }

    public static void runOnMainThread(Activity activity, Runnable task) {
        runOnUiThread(activity, task);
    }

    /**
     * Runs on the main thread while the fragment is still added.
     */
    public static void runOnUiThread(Fragment fragment, Runnable task) {
        MAIN.post(() -> {
            if (fragment.isAdded()) {
                task.run();
            }
        });
    }

    public static void runOnUi(Fragment fragment, Runnable task) {
        runOnUiThread(fragment, task);
    }
}
