/*
 * Keeps read-aloud tasks in memory as a process-wide singleton and speaks them through one
 * TextSpeaker. put replaces the whole list with the new task unless a task with its id sits past
 * the first slot. play marks every task stopped, and speakCurrent then speaks sentence after
 * sentence through the speaker's completion callback until none is left. Listeners learn of
 * changes through posts to the main looper.
 */
package app.readaloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.util.TextSpeaker;

public class ReadAloudQueue implements TaskQueue {
    public final List<ReadAloudTask> tasks = new ArrayList<>();
    public final TextSpeaker storage;
    /**
     * Null whenever no listener is registered.
     */
    public List<TaskListener> listeners = null;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built queue.
     */
    public static volatile ReadAloudQueue instance;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static ReadAloudQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (ReadAloudQueue.class) {
                if (instance == null) {
                    // Uses the application context so the singleton does not hold on to an
                    // activity.
                    instance = new ReadAloudQueue(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public ReadAloudQueue(Context context) {
        storage = new TextSpeaker(context);
    }

    public List<ReadAloudTask> getTasks() {
        // Returns a copy, so callers cannot change the queue's list.
        return new ArrayList<>(tasks);
    }

    @Override
    public boolean clearAll() {
        if (tasks.isEmpty()) return true;
        storage.stop();
        tasks.clear();
        return true;
    }

    @Override
    public String put(ReadAloudTask task) {
        if (task == null || task.getId() == null || task.getId().isEmpty()) return null;

        int index = indexOf(task.getId());
        // Index 0 and -1 both take the else branch, so re-putting the first task or adding a new
        // one leaves only this task.
        if (index > 0) {
            tasks.set(index, task);
        } else {
            tasks.clear();
            tasks.add(task);
        }
        return task.getId();
    }

    @Override
    public ReadAloudTask getFirst() {
        if (tasks.isEmpty()) return null;

        return tasks.get(0);
    }

    @Override
    public void removeListener(TaskListener listener) {
        if (listeners == null) return;

        if (listener == null) {
            listeners.clear();
            listeners = null;
            return;
        }

        // Drops the list once the last listener is removed; a null argument clears them all.
        if (!listeners.remove(listener) || !listeners.isEmpty()) return;
        listeners.clear();
        listeners = null;
    }

    @Override
    public ReadAloudTask findById(String id) {
        int index = indexOf(id);
        if (index >= 0) return tasks.get(index);

        return null;
    }

    public void addListener(TaskListener listener) {
        if (listener == null) return;
        if (listeners == null) this.listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public TextSpeaker getStorage() {
        return storage;
    }

    /**
     * With an id, returns false if that known task is not playing; an unknown id still stops
     * everything. Only the first task found playing is reported to listeners, and the result tells
     * whether any task was playing.
     */
    public boolean pause(String id) {
        if (id != null) {
            ReadAloudTask task = findById(id);
            if (task != null && !task.isPlaying()) return false;
        }

        storage.stop();

        boolean stopped = false;
        for (ReadAloudTask t : tasks) {
            if (t.isPlaying()) {
                t.setPlaying(false);
                if (!stopped) {
                    notifyListeners(t);
                    stopped = true;
                }
            }
        }

        return stopped;
    }

    @Override
    public boolean play(String id) {
        ReadAloudTask task = findById(id);
        // A missing or finished task stops all speech and returns false.
        if (task == null || task.isFinished()) {
            pause(null);
            return false;
        }

        for (ReadAloudTask t : tasks) t.setPlaying(false);

        speakCurrent(task);
        return true;
    }

    /**
     * Listeners run later on the main thread and read the task object at that time, not a
     * snapshot.
     */
    public final void notifyListeners(ReadAloudTask task) {
        if (listeners == null) return;

        handler.post(() -> {
            List<TaskListener> current = listeners;
            if (current == null) return;
            for (TaskListener listener : current) {
                listener.onTaskChanged(task);
            }
        });
    }

    public final int indexOf(String id) {
        if (id == null || id.isEmpty()) return -1;

        int n = tasks.size();
        for (int i = 0; i < n; i++) {
            if (id.equals(tasks.get(i).getId())) return i;
        }
        return -1;
    }

    /**
     * The flag is true only if a sentence exists and speak returns true. Each completion advances
     * the index and recurses: with 3 sentences, finishing index 2 gives index 3, a null sentence,
     * playing false and one last notification.
     */
    public final void speakCurrent(final ReadAloudTask task) {
        String sentence = task.getSentence(task.getCurrentIndex());
        task.setPlaying(sentence != null && storage.speak(sentence, () -> {
            task.setCurrentIndex(task.getCurrentIndex() + 1);
            speakCurrent(task);
        }));
        notifyListeners(task);
    }
}
