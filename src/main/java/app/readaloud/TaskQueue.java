/*
 * Operations on a store of read-aloud tasks: adding, finding, playing, pausing and clearing them,
 * plus access to the speaker and change listeners.
 */
package app.readaloud;

import java.util.List;

import app.util.TextSpeaker;

public interface TaskQueue {
    String put(ReadAloudTask task);
    boolean clearAll();
    boolean play(String id);
    boolean pause(String id);
    ReadAloudTask getFirst();
    ReadAloudTask findById(String id);
    List getTasks();
    TextSpeaker getStorage();

    void addListener(TaskListener listenerReadAloud);

    void removeListener(TaskListener listenerReadAloud);
}
