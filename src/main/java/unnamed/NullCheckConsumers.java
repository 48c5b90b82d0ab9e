/*
 * Five lifecycle handlers share one body: each throws NullPointerException when consumer is null
 * and otherwise returns without acting on owner or consumer. Callers get a null check at every
 * lifecycle step and nothing more.
 */
package unnamed;

public abstract class NullCheckConsumers {
    public static void handleCreate(final LifecycleHost owner, final EventConsumer consumer) {
        if (consumer == null) {
            throw new NullPointerException();
        }
    }

    public static void handleStart(final LifecycleHost owner, final EventConsumer consumer) {
        if (consumer == null) {
            throw new NullPointerException();
        }
    }

    public static void handleResume(final LifecycleHost owner, final EventConsumer consumer) {
        if (consumer == null) {
            throw new NullPointerException();
        }
    }

    public static void handlePause(final LifecycleHost owner, final EventConsumer consumer) {
        if (consumer == null) {
            throw new NullPointerException();
        }
    }

    public static void handleStop(final LifecycleHost owner, final EventConsumer consumer) {
        if (consumer == null) {
            throw new NullPointerException();
        }
    }
}
