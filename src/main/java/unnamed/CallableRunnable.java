/*
 * Runs a Callable and passes its outcome to a TaskCompleter: the returned value as the result, or
 * the failure as an exception.
 */
package unnamed;

import java.util.concurrent.Callable;

    public final class CallableRunnable implements Runnable {
        public final TaskCompleter completer;
        public final Callable callable;

        public CallableRunnable(TaskCompleter completer, Callable callable) {
            this.completer = completer;
            this.callable = callable;
        }

        @Override
        public final void run() {
            try {
                completer.setResult(this.callable.call());
            } catch (Exception exception) {
                // An exception thrown by setResult itself also lands here and is reported through
                // setException.
                completer.setException(exception);
            } catch (Throwable throwable) {
                // Errors and other non-Exception throwables are wrapped in RuntimeException, so
                // setException receives an Exception here as well.
                completer.setException(new RuntimeException(throwable));
            }

        }
    }
