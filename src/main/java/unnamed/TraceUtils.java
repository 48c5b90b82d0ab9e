/*
 * Thin wrappers over android.os.Trace; each beginTrace call must be paired with an endTrace call
 * on the same thread.
 */
package unnamed;

import android.os.Trace;

public abstract class TraceUtils {
    public static void beginTrace(String str) {
        Trace.beginSection(str);
    }

    public static void endTrace() {
        Trace.endSection();
    }
}
