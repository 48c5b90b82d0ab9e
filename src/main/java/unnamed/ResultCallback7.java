/*
 * Callback reporting whether an IndexCallback result arrived or failed.
 */
package unnamed;

public interface ResultCallback7 {
    void onResultFailed(IndexCallback indexCallback);
    void onResultReceived(IndexCallback indexCallback);
}
