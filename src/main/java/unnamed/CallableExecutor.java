/*
 * Executor that also submits a Callable and returns its Future.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface CallableExecutor extends Executor {
  public Future submit(Callable callable);
}
