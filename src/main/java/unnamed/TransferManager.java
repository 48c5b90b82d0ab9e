/*
 * Process-wide front end for download tasks. It sends storage queries to a ChunkRepository,
 * scheduling and status queries to a TransferScheduler, and listener registration to a
 * DownloadListener. All three come from the TransferComponents singleton; the scheduler is built
 * here from a new TransferWorkerFactory, the shared executor, the repository and the listeners.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class TransferManager implements TransferService
{
    public static volatile TransferManager instance;
    public final DownloadListener listeners;
    public final ChunkRepository repository;
    public final TransferScheduler scheduler;

    public TransferManager(Context context)
    {
        TransferComponents coordinator = TransferComponents.getInstance();
        // Reached through getInstance at most once, so init runs once per process from here.
        coordinator.init(context);

        listeners = coordinator.getListeners();
        repository = coordinator.getRepository();
        scheduler = new TransferScheduler(new TransferWorkerFactory(), coordinator.getExecutor(), repository, listeners);
    }

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock once it is set,
     * and the second check inside the lock stops two threads from both constructing. Only the
     * application context is used, so the singleton does not hold on to the caller's context.
     */
    public static TransferManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (TransferManager.class)
            {
                if (instance == null)
                {
                    instance = new TransferManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    @Override
    public List getAll()
    {
        return repository.getAll();
    }

    @Override
    public boolean hasItem(DownloadTask2 request)
    {
        return repository.contains(request);
    }

    /**
     * The four listener calls forward as follows: registerObserver to onTaskAdded,
     * registerCallback to onTaskRemoved, unregisterObserver to onTaskUpdated and
     * unregisterCallback to onTaskCanceled.
     */
    @Override
    public void registerObserver(TaskInfo observer)
    {
        listeners.onTaskAdded(observer);
    }

    @Override
    public void registerCallback(ItemMoveListener callback)
    {
        listeners.onTaskRemoved(callback);
    }

    @Override
    public void unregisterObserver(TaskInfo observer)
    {
        listeners.onTaskUpdated(observer);
    }

    @Override
    public void unregisterCallback(ItemMoveListener callback)
    {
        listeners.onTaskCanceled(callback);
    }

    @Override
    public boolean isQueued(long taskId)
    {
        return scheduler.isQueued(taskId);
    }

    @Override
    public long enqueue(DownloadTask2 request)
    {
        return scheduler.enqueue(request);
    }

    @Override
    public DownloadTask2 getItem(long chunkId)
    {
        return repository.get(chunkId);
    }

    @Override
    public boolean isIdle()
    {
        return scheduler.isIdle();
    }

    @Override
    public boolean isRunning()
    {
        return scheduler.isRunning();
    }

    @Override
    public boolean isResumable(long taskId)
    {
        return scheduler.isResumable(taskId);
    }

    @Override
    public boolean isCancelled(long taskId)
    {
        return scheduler.isCancelled(taskId);
    }

    @Override
    public boolean isPaused()
    {
        return scheduler.isPaused();
    }

    @Override
    public boolean isStopped(long taskId)
    {
        return scheduler.isStopped(taskId);
    }

    @Override
    public boolean hasPending()
    {
        return scheduler.hasPending();
    }

    public CancellableTask createJob(DownloadTask2 request)
    {
        return scheduler.createJob(request);
    }
}
