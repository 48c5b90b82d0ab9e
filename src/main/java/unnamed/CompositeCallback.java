/*
 * Combines Callback and Disposable into one type so that one object can serve as both.
 */
package unnamed;

public interface CompositeCallback extends Callback, Disposable {}
