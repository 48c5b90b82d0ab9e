/*
 * Turns a lifecycle source into a completion signal. It reads the current lifecycle value and maps
 * it through the source's end function to the event that closes the scope. It then filters the
 * source's event stream for that event. A value not yet set throws LifecycleNotStartedException.
 * An already-ended lifecycle becomes an error or goes to the AppState handler.
 */
package unnamed;

import autodispose2.lifecycle.LifecycleEndedException;
import autodispose2.lifecycle.LifecycleNotStartedException;

import java.util.Comparator;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Consumer;

// Internal utility class to handle common auto-dispose operations
public abstract class AutoDisposeUtils {
  public static final Comparator NATURAL_ORDER = (Comparator<Comparable>) Comparable::compareTo;

  public static CompletableSource evaluate(LifecycleSource source) {
    // The single-argument form always allows delayed completion.
    return evaluateWithDelay(source, true);
  }

  public static CompletableSource evaluateWithDelay(
      LifecycleSource lifecycleSource, boolean allowDelayedCompletion) {
    Object value = lifecycleSource.peekValue();
    Applier function = lifecycleSource.endFunction();
    if (value == null) {
      // Uh oh, not set yet
      throw new LifecycleNotStartedException();
    }
    Object endEvent;
    try {
      endEvent = function.apply(value);
    } catch (Exception e) {
      // If we're already ended, handle it accordingly.
      if (!allowDelayedCompletion || !(e instanceof LifecycleEndedException)) {
        // We're either forcing completion or not delaying the end. Continue.
        return Completable.error(e);
      }
      // Only a LifecycleEndedException with delayed completion allowed reaches this point. A
      // failure in the handler becomes the returned error; with no handler, the caught exception
      // propagates.
      Consumer handler = AppState.getInstance();
      if (handler != null) {
        try {
          handler.accept((LifecycleEndedException) e);
          return Completable.complete();
        } catch (Throwable throwable) {
          return Completable.error(throwable);
        }
      } else {
        // Rethrow the original error
        throw e;
      }
    }
    Observable events = lifecycleSource.events();
    return containsValue(events, endEvent);
  }

  public static CompletableSource containsValue(Observable events, Object value) {
    // The natural-order comparator is chosen only when the end event is Comparable; otherwise
    // matching falls back to equals.
    return containsElement(events, value, value instanceof Comparable ? NATURAL_ORDER : null);
  }

  @SuppressWarnings("unchecked")
  public static CompletableSource containsElement(
      Observable events, Object value, Comparator comparator) {
    ItemPredicate predicate;
    if (comparator != null) {
      // With a comparator, any event at or after the end event matches: for Integer events and end
      // event 2, both 2 and 3 pass.
      predicate = i -> comparator.compare(i, value) >= 0;
    } else {
      predicate = i -> i.equals(value);
    }
    return events.skip(1L).takeUntil(predicate).ignoreElements();
  }
}
