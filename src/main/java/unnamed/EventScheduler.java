/*
 * Schedules transport events on an executor. The backend is looked up by the context's backend
 * name, and that backend decorates the event. The event is then persisted and a job is scheduled
 * inside a single critical section of the synchronization guard. The callback receives null on
 * success, or the exception that stopped scheduling.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventScheduler implements EventSender {
    public static final Logger LOGGER = Logger.getLogger(TransportDispatcher.class.getName());
    public final Executor executor;
    public final BackendRegistry backendRegistry;
    public final ItemListener jobScheduler;
    public final Clock3 eventStore;
    public final SynchronizationGuard synchronizer;

    public EventScheduler(Executor executor, BackendRegistry backendRegistry, ItemListener jobScheduler, Clock3 eventStore, SynchronizationGuard synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void schedule(ListItem transportContext, Event event, ScheduleCallback callback) {
        // All the work, including the callback, runs on the executor thread rather than the
        // caller's thread.
        executor.execute(() -> {
            try {
                TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
                if (backend == null) {
                    String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                    LOGGER.warning(message);
                    // An unregistered backend is reported through the callback rather than thrown,
                    // because the caller has already returned.
                    callback.onSchedule(new IllegalArgumentException(message));
                } else {
                    Event decoratedEvent = backend.decorateEvent(event);
                    // Persisting the event and scheduling its upload share one critical section,
                    // so they take effect together under the guard.
                    synchronizer.runCriticalSection(
                            () -> {
                                eventStore.persist(transportContext, decoratedEvent);
                                jobScheduler.onItemSelected(transportContext, 1);
                                return null;
                            });
                    callback.onSchedule(null);
                }
            } catch (Exception e) {
                LOGGER.warning("Error scheduling event " + e.getMessage());
                callback.onSchedule(e);
            }
        });
    }
}
