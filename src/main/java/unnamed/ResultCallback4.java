/*
 * Reports an outcome as error with message, success, or cancellation.
 */
package unnamed;

public interface ResultCallback4 {
    public void onError(String errorMessage);
    public void onSuccess();
    public void onCancel();
}
