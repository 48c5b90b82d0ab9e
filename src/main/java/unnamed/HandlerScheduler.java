/*
 * Runs actions on the thread behind an Android Handler by wrapping each one in a ScheduledRunnable
 * and posting it as a Message after the requested delay. Direct scheduling posts untagged
 * messages. Each HandlerWorker tags its messages with itself, so its dispose removes all of them
 * at once. Every action passes through RxHooks.onSchedule before posting, and whatever it throws
 * goes to RxHooks.onError.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * Scheduler which executes actions on an Android Handler thread.
 */
public final class HandlerScheduler extends Scheduler {

    public final Handler handler;
    /**
     * When true, each posted Message is marked asynchronous, so a Looper synchronization barrier
     * does not hold it back.
     */
    public final boolean async;

    /**
     * Constructor for HandlerScheduler.
     *
     * @param handler The handler.
     * @param async   If messages should be asynchronous.
     */
    public HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            NullChecks.throwNullPointer("run == null");
            return null;
        }
        if (unit == null) {
            NullChecks.throwNullPointer("unit == null");
            return null;
        }

        final Runnable decoratedRun = RxHooks.onSchedule(run);
        final ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);
        // Message.obtain with a Runnable makes scheduled the message's callback, so the Handler
        // runs it directly, and the returned ScheduledRunnable can cancel it through
        // removeCallbacks.
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        // toMillis truncates, so a delay of 1500 microseconds is posted as 1 ms.
        handler.sendMessageDelayed(message, unit.toMillis(delay));

        return scheduled;
    }

    public static final class HandlerWorker extends Scheduler.Worker {
        public final Handler handler;
        public final boolean async;

        public volatile boolean disposed;

        public HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                NullChecks.throwNullPointer("run == null");
                return null;
            }
            if (unit == null) {
                NullChecks.throwNullPointer("unit == null");
                return null;
            }

            // A disposed worker posts nothing and hands back the Disposable from Disposable.disposed().
            if (disposed) {
                return io.reactivex.rxjava3.disposables.Disposable.disposed();
            }

            final Runnable decoratedRun = RxHooks.onSchedule(run);
            final ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);

            Message message = Message.obtain(handler, scheduled);
            // The worker itself is the message token, which lets dispose remove all of this
            // worker's pending messages without touching others on the same Handler.
            message.obj = this;
            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                // Only this message can have slipped past dispose's sweep, so only it is removed.
                handler.removeCallbacks(scheduled);
                return io.reactivex.rxjava3.disposables.Disposable.disposed();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Because the flag is set first, a concurrent schedule either sees it before posting
            // or removes its own message on the re-check.
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    public static final class ScheduledRunnable implements Runnable, Disposable {
        public final Handler handler;
        public final Runnable runnable;

        public volatile boolean disposed; // Tracked solely for isDisposed().

        public ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void dispose() {
            // Cancels the post only while it is still queued; a run already in progress is not
            // stopped.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                RxHooks.onError(t);
            }
        }
    }
}
