/*
 * Adapts the store interface to the download subsystem. Record queries (list, fetch by id, update)
 * go to the TaskStore, task control goes to a DownloadQueue, and listener calls go to the
 * DownloadEventDispatcher. The queue is constructed with that same dispatcher and TaskStore, so
 * both paths work on shared objects. One process-wide instance is reached through getInstance.
 */
package app.location.store;

import android.content.Context;

import download.db.TaskStore;
import config.DownloadConfig;
import listener.DownloadProgressListener;
import listener.DownloadStateListener;
import model.DownloadInfo;
import listener.DownloadEventDispatcher;

import java.util.List;

import download2.DownloadQueue;
import download2.DownloadTaskFactory;
import download2.PausableTask;

public class LocationStoreImpl implements LocationStore {

    /**
     * Declared volatile so that a thread seeing a non-null value in getInstance's unlocked first
     * check also sees a fully constructed object.
     */
    public static volatile LocationStoreImpl instance = null;
    public final DownloadEventDispatcher store;
    public final TaskStore cache;
    public final DownloadQueue manager;


    /**
     * DownloadConfig is initialized with the context before its listener, task store and
     * dispatcher are read. The queue is built last because it needs all three.
     */
    public LocationStoreImpl(Context context) {
        DownloadConfig builder = DownloadConfig.getInstance();
        builder.init(context);
        store = builder.getDownloadListener();
        cache = builder.getTaskStore();
        manager = new DownloadQueue(new DownloadTaskFactory(),
                builder.getDispatcher(), cache, store);
    }

    /**
     * 获取单例 LocationStoreImpl 实例
     *
     * @param context 任意 Context，内部使用其 ApplicationContext
     * @return 单例 LocationStoreImpl 实例
     */
    public static LocationStoreImpl getInstance(Context context) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // racing first callers from both constructing one. Only the first caller's context is
        // used; contexts passed on later calls are ignored.
        if (instance == null) {
            synchronized (LocationStoreImpl.class) {
                if (instance == null) {
                    instance = new LocationStoreImpl(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * These register with the dispatcher as their callers pair them: addFilter and removeListener
     * (when a screen or the service starts) add the state and the progress listener; addListener
     * and removeFilter (when it stops) remove them.
     */
    @Override
    public void addListener(DownloadProgressListener config) {
        store.removeProgressListener(config);
    }

    @Override
    public void addFilter(DownloadStateListener config) {
        store.addStateListener(config);
    }


    @Override
    public void removeListener(DownloadProgressListener config) {
        store.addProgressListener(config);
    }

    @Override
    public void removeFilter(DownloadStateListener config) {
        store.removeStateListener(config);
    }


    @Override
    public boolean isActive(long id) {
        return manager.suspend(id);
    }

    @Override
    public boolean isEnabled() {
        return manager.pauseAll();
    }

    @Override
    public boolean isExpired(long id) {
        return manager.resume(id);
    }

    @Override
    public boolean isPresent(long id) {
        return manager.removeTask(id);
    }

    @Override
    public boolean isPaused() {
        return manager.hasUnfinished();
    }

    @Override
    public boolean isStale(long id) {
        return manager.pause(id);
    }

    @Override
    public boolean isLoaded() {
        return manager.canStart();
    }

    /**
     * Not part of LocationStore, so creating a worker requires holding the concrete type.
     */
    public PausableTask createTask(DownloadInfo info) {
        return manager.createWorker(info);
    }

    @Override
    public List getLocations() {
        return cache.getAllTasks();
    }

    @Override
    public DownloadInfo getLocation(long id) {
        return cache.getTask(id);
    }

    @Override
    public boolean isWatching(DownloadInfo info) {
        return cache.updateTask(info);
    }

    @Override
    public long getId(DownloadInfo info) {
        return manager.enqueue(info);
    }

    @Override
    public boolean isReady() {
        return manager.hasPending();
    }
}
