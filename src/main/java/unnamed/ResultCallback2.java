/*
 * Single-method callback that is handed a Result through onResult.
 */
package unnamed;

public interface ResultCallback2 {
  void onResult(Result result);
}
