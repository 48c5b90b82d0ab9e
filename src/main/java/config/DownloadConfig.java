package config;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executors;

import download.db.CachedTaskStore;
import download.db.DownloadDatabase;
import download.db.TaskStore;
import executor.ExecutorProvider;
import listener.DownloadEventDispatcher;
import platform.FileSinkFactory;
import platform.NetworkChecker;

/**
 * The downloader's parts, made once per process by init: the task store over the downloads
 * database, the listener that stores and reports each change, the threads, the file sinks and the
 * network check.
 */
public class DownloadConfig {
    private static final DownloadConfig INSTANCE = new DownloadConfig();

    private TaskStore taskStore;
    private DownloadEventDispatcher downloadListener;
    private ExecutorProvider dispatcher;
    private FileSinkFactory fileSinkFactory;
    private NetworkChecker networkChecker;

    public static DownloadConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (taskStore != null) {
            return;
        }
        Context app = context.getApplicationContext();
        taskStore = new CachedTaskStore(new DownloadDatabase(app));
        downloadListener = new DownloadEventDispatcher(taskStore);
        dispatcher = new ExecutorProvider(Executors.newCachedThreadPool(), Executors.newCachedThreadPool(),
                ContextCompat.getMainExecutor(app));
        fileSinkFactory = new FileSinkFactory(app);
        networkChecker = new NetworkChecker(app);
    }

    public TaskStore getTaskStore() {
        return taskStore;
    }

    public DownloadEventDispatcher getDownloadListener() {
        return downloadListener;
    }

    public ExecutorProvider getDispatcher() {
        return dispatcher;
    }

    public FileSinkFactory getFileSinkFactory() {
        return fileSinkFactory;
    }

    public NetworkChecker getNetworkChecker() {
        return networkChecker;
    }
}
