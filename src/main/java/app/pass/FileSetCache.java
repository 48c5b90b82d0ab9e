package app.pass;

import androidx.annotation.NonNull;

import app.bookmarks2.UrlHelper;

import app.scheduler.AppSchedulers;

import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A set of URL authorities persisted one per line at filePath. Set access goes through `lock`,
 * while file I/O runs outside it.
 */
public class FileSetCache {
    
    public final String filePath;
    public final HashSet<String> ids = new HashSet<>();
    public final Object lock = new Object();    // Monitor for synchronized access
    public Disposable saveTask;    // Pending delayed save
    /**
     * Incremented on each scheduleSave. Only the task holding the latest value writes, so three
     * changes within 200 ms produce one write, for version 3.
     */
    public long version;                      // Version counter for coalescing save requests
    
    public FileSetCache(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("filePath == null || filePath.isEmpty()");
        }
        this.filePath = filePath;
    }
    
    public void scheduleSave() {
        synchronized (lock) {
            if (saveTask != null) {
                saveTask.dispose();
            }
            // Coalesce save requests: bump version and schedule a delayed async persist
            final long targetVersion = ++version;
            // Each new change cancels the pending save and restarts the 200 ms delay.
            saveTask = AppSchedulers.io().scheduleDirect(() -> saveToFile(targetVersion), 200, TimeUnit.MILLISECONDS);
        }
    }
    
    public final void saveToFile(long targetVersion) {
        List<String> snapshot;
        synchronized (lock) {
            // A superseded task that still runs despite dispose exits here without writing.
            if (targetVersion != version) {
                return;
            }
            saveTask = null;
            snapshot = new ArrayList<>(ids);
        }
        
        final File f = new File(filePath);
        final File dir = f.getParentFile();
        // A path without a parent directory is never written.
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            // Create storage directory if it does not exist
            dir.mkdirs();
        }
        // Persist snapshot to file
        FileUtils.writeNonEmptyLines(f, snapshot);
    }
    
    public List<String> snapshot() {
        synchronized (lock) {
            return new ArrayList<>(ids);
        }
    }
    
    public boolean checkFlag(String id, boolean defaultValue) {
        // Determine authority from id and test membership
        final String value = UrlHelper.INSTANCE.getAuthority(id);
        
        synchronized (lock) {
            // Membership always yields false; otherwise the caller's default is returned.
            return !ids.contains(value) ? defaultValue : false;
        }
    }
    
    public void loadFromFile() {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        
        // Read non-empty lines from file
        List<String> list = FileUtils.readNonEmptyLines(new File(filePath));
        
        synchronized (lock) {
            // Replace ids set with loaded lines
            ids.clear();           // Reset existing ids before loading
            if (list != null) {
                ids.addAll(list);
            }
        }
    }
    
    public boolean setFlag(@NonNull String id, boolean allowOverwrite) {
        // Compute authority key from given id.
        final String value = UrlHelper.INSTANCE.getAuthority(id);
        
        synchronized (lock) {
            final boolean exists = ids.contains(value);
            // Remove when flag is set and entry present, add when flag is clear and entry absent
            if (exists == allowOverwrite) {
                if (allowOverwrite) {
                    ids.remove(value);
                } else {
                    ids.add(value);
                }
                return true;
            }
            return false;
        }
    }
    
}
