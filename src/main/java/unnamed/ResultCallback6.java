/*
 * Listener for start, text messages, named ScriptInfo results, finish and errors.
 */
package unnamed;

public interface ResultCallback6 {
    void onMessage(String message);

    void onStarted();

    void onResult(String name, ScriptInfo scriptInfo);

    void onFinished();

    void onError(Throwable error);
}
