/*
 * Produces threads named from a fixed prefix and a running counter. Each thread sets its own
 * Android priority and, if one was given, a StrictMode thread policy before it runs the submitted
 * task.
 */
package unnamed;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread factory that creates threads with a specified name and priority.
 */
public class NamedThreadFactory implements ThreadFactory
{
    public final static ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String namePrefix;
    public final int priority;
    /**
     * Shared across calls and read with getAndIncrement, so concurrent newThread calls get
     * distinct numbers; the first thread is #0.
     */
    public final AtomicLong threadCount = new AtomicLong();
    public final StrictMode.ThreadPolicy threadPolicy;

    /** Threads are named {@code namePrefix Thread #n}. */
    public NamedThreadFactory(String namePrefix, int priority, StrictMode.ThreadPolicy threadPolicy)
    {
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }
    
    @Override
    public Thread newThread(final Runnable runnable)
    {
        // Priority and policy are applied inside the new thread because both calls act on the
        // calling thread; setting them directly in newThread would change the caller instead.
        Runnable wrapperRunnable = () ->
        {
            android.os.Process.setThreadPriority(priority);
            if (threadPolicy != null)
            {
                StrictMode.setThreadPolicy(threadPolicy);
            }
            runnable.run();
        };
        
        Thread thread = defaultFactory.newThread(wrapperRunnable);
        thread.setName(String.format(Locale.ROOT, "%s Thread #%d", namePrefix, threadCount.getAndIncrement()));
        return thread;
    }
}
