package download2;

import download.db.TaskStore;
import listener.DownloadListener;
import executor.ExecutorProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import logging.Log2;
import model.DownloadInfo;
import model.DownloadStatus;
import net.UrlUtils;

public class DownloadQueue
{
	public final TaskFactory factory;
	public final ExecutorProvider executors;
	public final TaskStore store;
	public final DownloadListener listener;

	public final UrlCache urlCache;

	public final HashMap<Long, DownloadTask> active = new HashMap<>();

	/**
	 * Ids of active tasks to restart once they have finished.
	 */
	public final Set<Long> pausedIds = new HashSet<>();

	/**
	 * The listener is not notified by the queue when a task is added; only state changes from
	 * pause() and suspend() are reported here.
	 */
	public DownloadQueue(TaskFactory factory, ExecutorProvider executors, TaskStore store, DownloadListener listener)
	{
		this.factory = factory;
		this.executors = executors;

		this.store = store;
		this.listener = listener;

		this.urlCache = new UrlCache();
	}

	/**
	 * Returns the new id, or 0 if the store did not insert the task. In both cases info ends with
	 * the URL the caller gave.
	 */
	public long enqueue(DownloadInfo info)
	{
		final String providedUrl = info.getSourceUrl();

		// A transient URL is not written to the store; it is kept only in urlCache.
		if(UrlUtils.isTransientUrl(providedUrl))
		{
			info.setSourceUrl(null);
		}

		final long id = store.insertTask(info);

		if(id > 0)
		{
			info.setId(id);

			//The URL was not stored with the task, so keep it in memory until the task starts
			if(info.getSourceUrl() == null && providedUrl != null)
			{
				urlCache.put(id, providedUrl);

				info.setSourceUrl(providedUrl);
			}

			// The new task competes for one of the 3 active slots with every other waiting task.
			startTasks();

			return id;
		}

		// On failure no task is started, and the caller's URL is put back.
		info.setSourceUrl(providedUrl);

		return 0;
	}

	/**
	 * Returns true if the store holds a task in state 90 or 95.
	 */
	public boolean hasPending()
	{
		return store.hasTasksWithState(new int[]{DownloadStatus.QUEUED, DownloadStatus.WAITING_FOR_NETWORK});
	}

	/**
	 * True while a restart is pending or an active task is still running. With no active task, or
	 * only paused ones, the store is not queried and the result is false.
	 */
	public boolean hasUnfinished()
	{
		if(!pausedIds.isEmpty())
		{
			return true;
		}

		boolean hasIncomplete = false;

		int state;

		for(DownloadTask task : active.values())
		{
			state = task.info.getState();

			if(!DownloadStatus.isFinished(state) && !DownloadStatus.isStopped(state) && !DownloadStatus.isPaused(state))
			{
				return true;
			}

			// Set when some active task is finished or stopped, which is when waiting tasks in the
			// store are checked.
			hasIncomplete |= !DownloadStatus.isPaused(state);
		}

		if(hasIncomplete)
		{
			List<DownloadInfo> tasks = store.getTasksByState(new int[]{DownloadStatus.QUEUED, DownloadStatus.WAITING_FOR_NETWORK});

			for(DownloadInfo info : tasks)
			{
				if(!active.containsKey(info.getId()))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Static accessors let the inner DownloadTask reach the queue from its callback.
	 */
	public static ExecutorProvider getExecutors(DownloadQueue queue)
	{
		return queue.executors;
	}

	public static void finishTask(DownloadQueue queue, DownloadTask task)
	{
		queue.onTaskFinished(task);
	}

	public final void onTaskFinished(DownloadTask task)
	{
		final DownloadInfo info = task.info;
		final long id = info.getId();

		//Ignore a task that is no longer the active one for this id
		final DownloadTask check = active.get(id);

		if(check != task)
		{
			return;
		}

		active.remove(id);

		if(pausedIds.remove(id))
		{
			// resume() finds no active entry now, so it clears stored progress and queues the task
			// again.
			if(resume(id))
			{
				return;
			}

			Log2.log("DownloadQueue", "Could not restart task: " + id);
		}

		// Kept while a restart is pending, so the restarted task can still pick up its transient
		// URL.
		urlCache.remove(id);

		// A task that ends paused does not pull in a waiting task.
		if(DownloadStatus.isFinished(info.getState()) || DownloadStatus.isStopped(info.getState()))
		{
			startTasks();
		}
	}

	/**
	 * An active task is asked to pause.
	 * An inactive task that is not finished is directly changed to paused.
	 * Always returns true.
	 *
	 * @param id The ID of the task to pause
	 */
	public boolean pause(long id)
	{
		//Ensure pending resume is cancelled
		pausedIds.remove(id);

		DownloadTask task = active.get(id);

		if(task == null)
		{
			final DownloadInfo info = store.getTask(id);

			if(info != null && !DownloadStatus.isFinished(info.getState()))
			{
				final int previous = info.getState();
				info.setState(DownloadStatus.PAUSED);
				store.updateTask(info);
				listener.onStateChanged(info, previous, DownloadStatus.PAUSED);
			}

			return true;
		}

		task.worker.pause();

		return true;
	}

	/**
	 * Pause all tasks.
	 * Always returns true.
	 */
	public boolean pauseAll()
	{
		pausedIds.clear();

		// No onStateChanged is sent for these store updates, unlike pause().
		List<DownloadInfo> tasks = store.getAllTasks();
		List<DownloadInfo> updates = new ArrayList<>();

		for(DownloadInfo task : tasks)
		{
			//Skip active tasks as the active task state needs to be preserved
			//and then updated when the task is actually paused
			if(active.containsKey(task.getId()))
			{
				continue;
			}

			if(DownloadStatus.isPausable(task.getState()))
			{
				task.setState(DownloadStatus.PAUSED);
				updates.add(task);
			}
		}

		if(updates.size() > 0)
		{
			store.updateTasks(updates);
		}

		for(DownloadTask activeTask : active.values())
		{
			activeTask.worker.pause();
		}

		return true;
	}

	/**
	 * Restarts the task from the beginning and clears its stored progress.
	 * An active task is paused first and restarted once it has finished.
	 */
	public boolean resume(long id)
	{
		final DownloadInfo task;

		final DownloadTask active = this.active.get(id);

		if(active != null)
		{
			// The set keeps a repeated call from pausing the worker again; onTaskFinished performs
			// the restart.
			if(pausedIds.add(id))
			{
				active.worker.pause();
			}

			return true;
		}

		task = store.getTask(id);

		if(task == null)
		{
			return false;
		}

		task.setHeader("ETag", null);

		task.setResumable(false);
		task.setMaxAttempts(8);
		// If the update fails, the chunks are not deleted and the task is not queued.
		final boolean cleared = store.updateTask(task) && store.deleteChunks(task.getId());

		return cleared && suspend(id);
	}

	/**
	 * Queues a stored task that is not active and starts waiting tasks.
	 * An active task is left as it is.
	 */
	public boolean suspend(long id)
	{
		final DownloadTask active = this.active.get(id);

		if(active != null)
		{
			return true;
		}

		DownloadInfo task = store.getTask(id);

		if(task == null)
		{
			return false;
		}

		final int previous = task.getState();

		// A task already in state 90 or 95 gets no store write and no listener event.
		if(previous != DownloadStatus.QUEUED && previous != DownloadStatus.WAITING_FOR_NETWORK)
		{
			task.setState(DownloadStatus.QUEUED);
			store.updateTask(task);

			listener.onStateChanged(task, previous, DownloadStatus.QUEUED);
		}

		startTasks();

		return true;
	}

	public boolean removeTask(long id)
	{
		final DownloadTask active = this.active.get(id);

		if(active != null)
		{
			// The worker is only asked to pause; its store rows are deleted without waiting for it
			// to stop.
			pause(id);
		}

		final DownloadInfo task = store.getTask(id);

		if(task == null)
		{
			// A missing task counts as removed.
			return true;
		}

		store.deleteChunks(id);
		store.deleteTask(id);

		return true;
	}

	public PausableTask createWorker(DownloadInfo task)
	{
		return factory.createCopyTask(task);
	}

	/**
	 * Starts waiting tasks and returns true if any task is active
	 */
	public boolean canStart()
	{
		return startTasks() > 0;
	}

	public final int startTasks()
	{
		int activeTasks = active.size();

		// At most 3 tasks run at once. With 1 active and 5 waiting, 2 are started and 3 is
		// returned.
		if(activeTasks >= 3)
		{
			return activeTasks;
		}

		List<DownloadInfo> tasks = store.getTasksByState(new int[]{DownloadStatus.WAITING_FOR_NETWORK, DownloadStatus.QUEUED});
		// Collections.sort is stable, so ties keep the store's order.
		Collections.sort(tasks, new Comparator<DownloadInfo>()
		{
			@Override
			public int compare(DownloadInfo a, DownloadInfo b)
			{
				//Lower state value first
				if(a.getState() != b.getState())
				{
					return a.getState() > b.getState() ? 1 : -1;
				}

				//Higher priority first
				if(a.getPriority() != b.getPriority())
				{
					return a.getPriority() < b.getPriority() ? 1 : -1;
				}

				return 0;
			}
		});

		for(DownloadInfo task : tasks)
		{
			if(active.containsKey(task.getId()))
			{
				continue;
			}

			if(task.getSourceUrl() == null)
			{
				task.setSourceUrl(urlCache.get(task.getId()));
			}

			final DownloadTask thread = new DownloadTask(task, factory.createTask(task));

			// The entry is added before submit, so the finish callback always finds it.
			active.put(task.getId(), thread);

			executors.getDownloadExecutor().submit(thread);

			activeTasks++;

			if(activeTasks >= 3)
			{
				break;
			}
		}

		return activeTasks;
	}

	public final class DownloadTask implements Callable<DownloadResult>
	{
		public final DownloadInfo info;
		public final PausableTask worker;

		public DownloadTask(DownloadInfo info, PausableTask worker)
		{
			this.info = info;
			this.worker = worker;
		}

		@Override
		public DownloadResult call() throws Exception
		{
			try
			{
				return worker.call();
			}
			finally
			{
				getExecutors(DownloadQueue.this)
						.getCallbackExecutor()
						.execute(new Runnable()
						{
							@Override
							public void run()
							{
								DownloadQueue.finishTask(DownloadQueue.this, DownloadTask.this);
							}
						});
			}
		}
	}
}
