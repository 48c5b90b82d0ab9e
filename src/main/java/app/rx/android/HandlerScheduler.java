/*
 * An RxJava Scheduler that runs tasks by posting them as Messages to an Android Handler,
 * optionally marked asynchronous so the looper's sync barriers do not hold them back.
 * scheduleDirect and each HandlerWorker pass the task through RxJavaPlugins.onSchedule and wrap it
 * in a ScheduledRunnable. That wrapper reports task errors to RxJavaPlugins.onError and is also
 * the returned Disposable. A worker tags its messages with itself so that dispose can drop all its
 * pending work at once, and it checks its volatile disposed flag both before and after posting.
 */
package app.rx.android;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Scheduler;

public final class HandlerScheduler extends Scheduler {

    public final Handler handler;
    public final boolean async;

    public HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    @Override
    public io.reactivex.rxjava3.disposables.Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = io.reactivex.rxjava3.plugins.RxJavaPlugins.onSchedule(run);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        // toMillis truncates, so sub-millisecond delays round down; for example, 500 microseconds
        // posts with a 0 ms delay.
        handler.sendMessageDelayed(message, unit.toMillis(delay));

        return scheduled;
    }

    public static final class HandlerWorker extends Scheduler.Worker {

        public final Handler handler;
        public final boolean async;

        /**
         * Volatile because dispose may run on a different thread from schedule.
         */
        public volatile boolean disposed;

        public HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public io.reactivex.rxjava3.disposables.Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            if (disposed) {
                return io.reactivex.rxjava3.disposables.Disposable.disposed();
            }

            run = io.reactivex.rxjava3.plugins.RxJavaPlugins.onSchedule(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
            Message message = android.os.Message.obtain(handler, scheduled);
            // Tags the message so dispose() can remove all messages of this worker.
            message.obj = this;
            if (async) {
                message.setAsynchronous(true);
            }
            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // The worker may have been disposed while the message was being posted.
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return io.reactivex.rxjava3.disposables.Disposable.disposed();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Removes every queued message whose obj is this worker, meaning all tasks it posted
            // that have not run yet; a task already running is not interrupted.
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    public static final class ScheduledRunnable implements Runnable, io.reactivex.rxjava3.disposables.Disposable {

        public final Handler handler;
        public final Runnable runnable;

        public volatile boolean disposed;

        public ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                // Exceptions go to RxJava's global error handler instead of propagating into the
                // Looper.
                runnable.run();
            } catch (Throwable t) {
                io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void dispose() {
            // Removing the callback cancels the task only while its message is still queued.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
