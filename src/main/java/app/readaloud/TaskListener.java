/*
 * Receives a read-aloud task whenever the queue reports a change to it.
 */
package app.readaloud;

public interface TaskListener {
    void onTaskChanged(ReadAloudTask task);
}
