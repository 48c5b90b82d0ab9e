/*
 * Declares a single query reporting whether an operation was cancelled.
 */
package unnamed;

public interface Cancellable {
    boolean isCancelled();
}
