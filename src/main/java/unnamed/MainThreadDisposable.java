/*
 * Disposable whose cleanup runs exactly once on the main thread. compareAndSet lets only the first
 * dispose proceed; onDispose runs inline on the main looper and is posted to the main scheduler
 * otherwise.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public abstract class MainThreadDisposable implements Disposable {

    // 是否已经释放资源
    public final AtomicBoolean disposed = new AtomicBoolean();

    @Override
    public final boolean isDisposed() {
        return disposed.get();
    }

    @Override
    public final void dispose() {
        if (disposed.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onDispose();
                return;
            }
            // When posted, isDisposed already returns true before onDispose has run.
            AndroidSchedulers.mainThread().scheduleDirect(this::onDispose);
        }
    }

    public abstract void onDispose();
}
