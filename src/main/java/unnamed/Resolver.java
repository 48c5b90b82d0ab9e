/*
 * Declares one operation that turns a SingleTask into a result object.
 */
package unnamed;

import reactive.SingleTask;

public interface Resolver {

	public Object resolve(SingleTask task);

}
