package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.ScopeProvider;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

/**
 * AutoDispose converters for {@code .to(...)}: a subscription made through one of them is disposed
 * when its scope ends. For a LifecycleOwner the scope ends at the event that corresponds to the
 * state the owner is in when subscribing (ON_CREATE ends at ON_DESTROY, ON_START at ON_STOP,
 * ON_RESUME at ON_PAUSE), or at the event given. The names are the ones callers use.
 */
public final class LifecycleProvider {
    private LifecycleProvider() {
    }

    public static <T> AutoDisposeConverter<T> from(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner));
    }

    public static <T> AutoDisposeConverter<T> untilEvent(LifecycleOwner owner, Lifecycle.Event untilEvent) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, untilEvent));
    }

    public static <T> AutoDisposeConverter<T> autoDisposable(ScopeProvider provider) {
        return AutoDispose.autoDisposable(provider);
    }

    public static <T> AutoDisposeConverter<T> autoDispose(ScopeProvider provider) {
        return AutoDispose.autoDisposable(provider);
    }

    public static <T> AutoDisposeConverter<T> scopeFor(ScopeProvider provider) {
        return AutoDispose.autoDisposable(provider);
    }

    public static <T> AutoDisposeConverter<T> autoDispose(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> bind(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> bindLifecycle(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> bindTo(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> bindToLifecycle(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> bindUntil(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> forLifecycle(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> untilDetach(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> scope(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> autoDisposable(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> scopeFor(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> bindUntil(LifecycleOwner owner, Lifecycle.Event untilEvent) {
        return untilEvent(owner, untilEvent);
    }

    public static <T> AutoDisposeConverter<T> bindUntilEvent(LifecycleOwner owner, Lifecycle.Event untilEvent) {
        return untilEvent(owner, untilEvent);
    }
}
