/*
 * Base for disposables whose onDispose cleanup must run on the main thread; the first dispose call
 * runs it directly there or posts it to the main scheduler.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Base class for {@link Disposable} implementations that need to clean up on the main thread.
 */
public abstract class MainThreadDisposable2 implements Disposable {
    public final AtomicBoolean disposed = new AtomicBoolean();

    @Override
    public final void dispose() {
        // compareAndSet lets exactly one caller switch the flag, so onDispose runs at most once
        // even when dispose races across threads, and isDisposed becomes true before cleanup has
        // run.
        if (disposed.compareAndSet(false, true)) {
            if (MainThreadUtils.isMainThread()) {
                onDispose();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(this::onDispose);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed.get();
    }

    /**
     * Called once by dispose() on the Main thread.
     */
    public abstract void onDispose();
}
