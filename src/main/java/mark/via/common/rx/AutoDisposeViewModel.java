/*
 * Gives a ViewModel an AutoDispose lifecycle scope. A subject holding the latest value starts at
 * CREATED, and onCleared pushes CLEARED into it. clearEventMapper maps a bind made at CREATED to
 * end at CLEARED, and a bind made after CLEARED throws LifecycleEndedException.
 */
package mark.via.common.rx;

import androidx.lifecycle.ViewModel;

import autodispose2.lifecycle.LifecycleEndedException;

import reactive.EventStream;
import reactive.JsonObjectWrapper;

import autodispose2.lifecycle.CorrespondingEventsFunction;
import scope.EventScopeProvider;
import scope.ScopeResolver;

import subjects.CancellableTask;

public class AutoDisposeViewModel extends ViewModel implements EventScopeProvider {
    /**
     * Seeded with CREATED so currentEvent has a value before any event is emitted.
     */
    public final CancellableTask<ViewModelEvent> lifecycleSubject = CancellableTask.withValue(ViewModelEvent.CREATED);

    @Override
    public EventStream lifecycle() {
        return lifecycleSubject.asStream();
    }

    @Override
    public CorrespondingEventsFunction<ViewModelEvent> correspondingEvents() {
        return clearEventMapper;
    }

    @Override
    public JsonObjectWrapper scope() {
        return ScopeResolver.resolve(this);
    }

    /**
     * Emits {@link ViewModelEvent#CLEARED} before the ViewModel is cleared.
     */
    @Override
    public void onCleared() {
        // Emitted before super.onCleared, so the scope reaches its end event before the base class
        // clears.
        lifecycleSubject.onNext(ViewModelEvent.CLEARED);
        super.onCleared();
    }

    /**
     * The latest {@link ViewModelEvent}.
     */
    @Override
    public ViewModelEvent currentEvent() {
        return lifecycleSubject.getValue();
    }

    /**
     * Lifecycle events of the ViewModel.
     */
    public enum ViewModelEvent {
        CREATED,
        CLEARED
    }

    private static ViewModelEvent mapClearEvent(ViewModelEvent event) {
        // Only a bind made while CREATED has a matching end event; any later event means the
        // lifecycle is already over.
        if (event != ViewModelEvent.CREATED) {
            throw new LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.");
        }
        return ViewModelEvent.CLEARED;
    }

    public static final CorrespondingEventsFunction<ViewModelEvent> clearEventMapper = v -> mapClearEvent(v);
}
