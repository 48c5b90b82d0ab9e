/*
 * Combines Callback and Disposable into one type so that one object can serve as both.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface CompositeCallback extends Callback, Disposable {}
