/*
 * Declares one operation that turns a Single into a result object.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;

public interface Resolver {

	public Object resolve(Single task);

}
