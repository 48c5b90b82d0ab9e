/*
 * Holds a set of Disposable items and disposes all of them at once. After dispose, any item
 * offered to accepts is disposed at once instead of stored. The volatile disposed flag is checked
 * outside the lock as a fast path and again inside it, and resources is only read or replaced
 * under the lock.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import io.reactivex.rxjava3.disposables.Disposable;

public final class CompositeDisposable implements Disposable, ItemPredicate {
    public volatile boolean disposed;
    public ObjectHashSet<Disposable> resources;

    @Override // unnamed.ItemPredicate
    public boolean accepts(Disposable item) {
        Objects.requireNonNull(item, "disposable is null");
        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    ObjectHashSet<Disposable> set = this.resources;
                    if (set == null) {
                        set = new ObjectHashSet<>();
                        this.resources = set;
                    }
                    set.add(item);
                    return true;
                }
            }
        }
        item.dispose();
        return false;
    }

    @Override // unnamed.ItemPredicate
    public boolean canEdit(Disposable item) {
        if (!canDelete(item)) {
            return false;
        }
        item.dispose();
        return true;
    }

    @Override // unnamed.ItemPredicate
    public boolean canDelete(Disposable item) {
        Objects.requireNonNull(item, "disposable is null");
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }
            ObjectHashSet<Disposable> set = this.resources;
            if (set == null || !set.remove(item)) {
                return false;
            }
            return true;
        }
    }

    public void disposeResources(ObjectHashSet<Disposable> set) {
        if (set != null) {
            // failures are collected and rethrown once every entry was disposed
            List<Throwable> list = null;
            // Entries from getTable that are not Disposable are skipped by the instanceof check.
            for (Object obj : set.getTable()) {
                if (obj instanceof Disposable) {
                    try {
                        ((Disposable) obj).dispose();
                    } catch (Throwable th) {
                        // Whatever throwIfFatal lets pass is kept; a single failure is rethrown
                        // alone through wrapOrThrow, several go out together in a
                        // CompositeException.
                        ErrorHandler.throwIfFatal(th);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(th);
                    }
                }
            }
            if (list != null) {
                if (list.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow(list.get(0));
                }
                throw new CompositeException(list);
            }
        }
    }

    @Override // unnamed.Disposable
    public void dispose() {
        ObjectHashSet<Disposable> disposables;
        if (this.disposed) {
            return;
        }
        synchronized (this) {
            if (this.disposed) {
                return;
            }
            // The set is detached under the lock but disposed outside it, so item dispose calls
            // never run while holding this lock, and later accepts calls already see disposed as
            // true.
            this.disposed = true;
            disposables = this.resources;
            this.resources = null;
        }
        disposeResources(disposables);
    }

    @Override // unnamed.Disposable
    public boolean isDisposed() {
        return this.disposed;
    }
}
