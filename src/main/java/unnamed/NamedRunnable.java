/*
 * Formats the thread name once at construction and puts it on whichever thread runs the task.
 */
package unnamed;

/**
 * An {@link Runnable} that executes on a named thread. The name is only
 * applied for the duration of the task. Subclasses must implement {@link
 * #runTask}.
 */
public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = Strings.format(format, args);
    }

    @Override
    public final void run() {
        // The previous name is restored in finally, so a pooled thread gets its own name back even
        // when runTask throws.
        String oldThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            runTask();
        } finally {
            Thread.currentThread().setName(oldThreadName);
        }
    }

    public abstract void runTask();
}
