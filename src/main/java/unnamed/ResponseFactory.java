/*
 * Creates a TaskHandle for a CallRequest, with an Consumer for its errors.
 */
package unnamed;

import io.reactivex.rxjava3.functions.Consumer;

public interface ResponseFactory {
    TaskHandle create(CallRequest request, Consumer errorConsumer);
}
