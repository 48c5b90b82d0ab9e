/*
 * Callbacks reporting start, progress, finish and the exists/added result of an addon operation.
 */
package unnamed;

public interface AddonCallback {
    void onStart(int addOnSize, int flag);

    void onFinish(int total, int current);

    void onProgress(int total, int current);

    void onResult(int exists, int added, Object result);
}
