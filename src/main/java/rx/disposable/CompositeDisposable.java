/*
 * Collects disposables to release them together: add keeps one, remove drops one without disposing
 * it, and dispose marks the container disposed and disposes all it held. Once disposed it stays
 * so, and a later add disposes its argument at once. The flag is checked without a lock for a
 * quick exit and again inside synchronized(this), which guards every use of the list field.
 */
package rx.disposable;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import disposable.Disposable;
import disposable.DisposableContainer;
import exceptions.ExceptionWrapper;

/**
 * DisposableContainer 实现
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Made on the first add and cleared by dispose; as a LinkedList it keeps duplicates, so adding
     * one disposable twice stores it twice and remove drops one copy.
     */
    public List<Disposable> disposables;

    public volatile boolean disposed;

    @Override
    public boolean remove(Disposable d) {
        Objects.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            List<Disposable> set = disposables;
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean add(Disposable d) {
        Objects.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> set = disposables;
                    if (set == null) {
                        set = new LinkedList<>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        d.dispose();
        return false;
    }

    @Override
    public boolean removeAndDispose(Disposable d) {
        if (remove(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    /**
     * Disposes every item even if some throw, reporting each error; afterwards a single error is
     * rethrown through wrapOrThrow and two or more are thrown together as a CompositeException.
     */
    public void disposeAll(List<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;
        for (Disposable disposable : set) {
            try {
                disposable.dispose();
            } catch (Throwable ex) {
                ExceptionWrapper.report(ex);
                if (errors == null) {
                    errors = new ArrayList<>();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                Throwable throwable = errors.get(0);
                throw ExceptionHelper.wrapOrThrow(throwable);
            } else {
                throw new CompositeException(errors);
            }
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            // The list is detached under the lock but disposed after leaving it, so a disposable
            // that calls back into add or remove only meets the disposed flag.
            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
