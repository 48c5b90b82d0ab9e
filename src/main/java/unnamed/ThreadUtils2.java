/*
 * Reports whether the caller runs on the main thread by comparing the current Looper with the main
 * Looper, through CheckEvaluator.
 */
package unnamed;

import android.os.Looper;

public abstract class ThreadUtils2 {
  public static final ThreadChecker MAIN_THREAD_CHECKER = () -> {
    return Looper.myLooper() == Looper.getMainLooper();
  };

  public static boolean isMainThread() {
    return CheckEvaluator.evaluate(MAIN_THREAD_CHECKER);
  }
}
