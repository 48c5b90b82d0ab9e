package scope;

import autodispose2.lifecycle.CorrespondingEventsFunction;
import autodispose2.lifecycle.LifecycleScopeProvider;

import io.reactivex.rxjava3.core.CompletableSource;

import reactive.EventStream;
import reactive.JsonObjectWrapper;

/**
 * An AutoDispose lifecycle scope: lifecycle() emits the events, correspondingEvents() says which
 * event ends work that starts in a given one, currentEvent() is the latest event and scope() the
 * completion of the current scope.
 */
public interface EventScopeProvider<E> extends LifecycleScopeProvider<E> {
    @Override
    EventStream<E> lifecycle();

    @Override
    CorrespondingEventsFunction<E> correspondingEvents();

    E currentEvent();

    JsonObjectWrapper scope();

    @Override
    default E peekLifecycle() {
        return currentEvent();
    }

    @Override
    default CompletableSource requestScope() {
        return scope();
    }
}
