/*
 * Creates a TaskHandle for a CallRequest, with an ErrorConsumer for its errors.
 */
package unnamed;

public interface ResponseFactory {
    TaskHandle create(CallRequest request, ErrorConsumer errorConsumer);
}
