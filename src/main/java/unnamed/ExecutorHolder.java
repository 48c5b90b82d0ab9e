/*
 * Exposes two shared Executor constants, one SerialExecutor and one DirectExecutor.
 */
package unnamed;

import java.util.concurrent.Executor;

public abstract class ExecutorHolder {
   public static final Executor serialExecutor = new SerialExecutor();
   public static final Executor mainExecutor = new DirectExecutor();
}
