/*
 * Abstract contract for an asynchronous result. Listeners for success, failure, cancellation or
 * completion can be added, some with the Executor they run on. Each add method returns a Task, so
 * calls can be chained. continueWith and continueWithExecutor attach a TaskContinuation, and the
 * getters report the outcome and the state.
 */
package unnamed;

import java.util.concurrent.Executor;

public abstract class Task {
  public abstract Task addOnSuccessListener(Executor executor, SuccessListener onSuccessListener);

  public abstract Task addOnFailureListener(Executor executor, FailureListener onFailureListener);

  public abstract Task addOnCanceledListener(Executor executor, CanceledListener onCanceledListener);

  public abstract Task addOnCompleteListener(ThrowingFunction onCompleteListener);

  public abstract Task addOnCompleteListenerOn(Executor executor, ThrowingFunction onCompleteListener);

  public abstract Task continueWithExecutor(Executor executor, TaskContinuation continuation);

  public abstract Task continueWith(TaskContinuation continuation);

  public abstract Task addOnContinueListenerOn(Executor executor, ThrowingFunction continuation);

  public abstract Object getResult();

  public abstract Exception getException();

  public abstract boolean isComplete();

  public abstract boolean isSuccessful();

  public abstract boolean isCanceled();
}
