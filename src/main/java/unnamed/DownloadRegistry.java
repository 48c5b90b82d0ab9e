/*
 * Keeps an in-memory list of DownloadTask entries with a shared TaskStorage and a lazily created
 * listener list. Tasks enter through getProfileKey and are found by id through indexOf. isBlocked
 * switches everything off and hands the chosen task to process, which asks the storage to start
 * the task's current source. isAllowed and hasSession stop the storage, and every state change
 * reaches listeners on the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DownloadRegistry implements ProfileRepository {
    public final TaskStorage storage;
    public final List items = new ArrayList();
    public List listeners = null;
    public final Handler mainHandler;

    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the lock, and only the application context is kept.
     */
    public static volatile DownloadRegistry instance = null;

    public static DownloadRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadRegistry.class) {
                if (instance == null) {
                    instance = new DownloadRegistry(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public DownloadRegistry(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        storage = new TaskStorage(context);
    }

    /**
     * Always returns true; when tasks exist it first stops the storage and drops every task.
     */
    @Override
    public boolean hasSession() {
        if (items.isEmpty()) {
            return true;
        }
        storage.stop();
        items.clear();
        return true;
    }

    @Override
    public DownloadTask getCurrentProfile() {
        if (items.isEmpty()) {
            return null;
        }
        return (DownloadTask) items.get(0);
    }

    @Override
    public List getEntries() {
        return new ArrayList(items);
    }

    /**
     * Returns the id, or null when it is missing. Only a match past the first slot is replaced in
     * place; a match at index 0, or no match, resets the list to this single profile.
     */
    @Override
    public String getProfileKey(DownloadTask profile) {
        if (profile == null || profile.getId() == null || profile.getId().isEmpty()) {
            return null;
        }
        int i = indexOf(profile.getId());
        if (i > 0) {
            items.set(i, profile);
        } else {
            items.clear();
            items.add(profile);
        }
        return profile.getId();
    }

    @Override
    public TaskStorage getSettingsState() {
        return storage;
    }

    @Override
    public DownloadTask findProfile(String key) {
        int idx = indexOf(key);
        if (idx >= 0) {
            return (DownloadTask) items.get(idx);
        }
        return null;
    }

    @Override
    public void addListener(Listener l) {
        if (l == null) return;
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(l);
    }

    /**
     * A null argument, or removing the last listener, clears and drops the whole list; removing
     * one of several leaves the rest.
     */
    @Override
    public void removeListener(Listener l) {
        if (listeners == null) {
            return;
        }
        if (l != null && (!listeners.remove(l) || !listeners.isEmpty())) {
            return;
        }
        listeners.clear();
        listeners = null;
    }

    /**
     * Returns false with no side effects when key names a task that is already inactive. Otherwise
     * it stops the storage and clears every active flag, returning true if any was set; listeners
     * hear only about the first task switched off.
     */
    @Override
    public boolean isAllowed(String key) {
        if (key != null) {
            DownloadTask t = findProfile(key);
            if (t != null && !t.isActive()) {
                return false;
            }
        }
        storage.stop();
        boolean changed = false;
        for (DownloadTask item : (List<DownloadTask>) items) {
            if (item.isActive()) {
                item.setActive(false);
                if (!changed) {
                    notifyListeners(item);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * A known task that is not disabled is started alone through process; anything else
     * deactivates all tasks via isAllowed(null) and returns false.
     */
    @Override
    public boolean isBlocked(String key) {
        DownloadTask t = findProfile(key);
        if (t != null && !t.isDisabled()) {
            for (DownloadTask item : (List<DownloadTask>) items) {
                item.setActive(false);
            }
            process(t);
            return true;
        }
        isAllowed((String) null);
        return false;
    }

    /**
     * The loop runs later on the main looper, so it reads the listener list as it is then, not as
     * it was when posted.
     */
    public final void notifyListeners(DownloadTask profile) {
        if (listeners == null) return;
        mainHandler.post(() -> {
            List current = listeners;
            if (current == null) return;
            for (Listener l : (List<Listener>) current) {
                l.onChanged(profile);
            }
        });
    }

    public final int indexOf(String key) {
        if (key == null || key.isEmpty()) return -1;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (key.equals(((DownloadTask) items.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The task is active exactly when storage.start accepts the source for the current attempt; a
     * null source leaves it inactive. Each callback run bumps the attempt and re-enters process
     * with the next source.
     */
    public final void process(DownloadTask task) {
        String key = task.getSource(task.getAttempt());
        boolean allowed;
        if (key != null && storage.start(key, () -> {
            task.setAttempt(task.getAttempt() + 1);
            process(task);
        })) {
            allowed = true;
        } else {
            allowed = false;
        }
        task.setActive(allowed);
        notifyListeners(task);
    }
}
