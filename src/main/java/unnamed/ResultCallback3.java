/*
 * Callback that hands over a path, an error text and a ResultCallback4 in one call.
 */
package unnamed;

public interface ResultCallback3 {

    void onResult(String path, String error, ResultCallback4 cb);
}
