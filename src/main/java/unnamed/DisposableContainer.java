/*
 * Collects Disposable objects so they can all be disposed together, once. accepts adds items to a
 * lazily created list until the container is disposed; after that it disposes each offered item at
 * once. canDelete removes an item without disposing it, and canEdit removes it and then disposes
 * it. dispose sets the volatile flag and detaches the list under the lock, then disposes every
 * entry outside the lock.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import io.reactivex.rxjava3.disposables.Disposable;

public final class DisposableContainer implements Disposable, ItemPredicate {

    /**
     * Created by the first accepts and set back to null by dispose. Always read and written under
     * this object's monitor.
     */
    public List pending;
    public volatile boolean disposed;

    @Override
    public boolean accepts(Disposable tracker) {
        Objects.requireNonNull(tracker, "d is null");
        // The unlocked read is only a fast path. The flag is checked again inside the lock because
        // dispose may have run between the two reads.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List list = pending;
                    if (list == null) {
                        list = new LinkedList();
                        pending = list;
                    }
                    list.add(tracker);
                    return true;
                }
            }
        }

        // Reached only after the container is disposed, so a late item is disposed at once instead
        // of being held.
        tracker.dispose();
        return false;
    }

    @Override
    public boolean canEdit(Disposable tracker) {
        if (canDelete(tracker)) {
            tracker.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean canDelete(Disposable tracker) {
        Objects.requireNonNull(tracker, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List pending = this.pending;
            // Returns false if the item was never added or was already removed, so removing the
            // same item twice changes nothing.
            if (pending != null && pending.remove(tracker)) {
                return true;
            }
        }
        return false;
    }

    public void disposeAll(List disposables) {
        if (disposables != null) {
            List errors = null;
            Iterator it = disposables.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Disposable disposable = (Disposable) it.next();
                try {
                    disposable.dispose();
                } catch (Throwable t) {
                    // Failures are collected so the remaining items still get disposed. Afterwards
                    // a single error is passed to ExceptionHelper.f and thrown; two or more are
                    // wrapped in a CompositeException.
                    ErrorHandler.throwIfFatal(t);
                    if (errors == null) {
                        errors = new ArrayList();
                    }
                    errors.add(t);
                }
            }
            if (errors != null) {
                if (errors.size() == 1) {
                    throw ExceptionHelper.f((Throwable) errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List list;
        synchronized (this) {
            if (disposed) {
                return;
            }

            // The flag is set before the lock is released, so no later accepts can add to the list
            // being detached.
            disposed = true;
            list = pending;
            pending = null;
        }
        disposeAll(list);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
