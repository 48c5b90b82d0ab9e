/*
 * Each call wraps the owner's current result field in a new ValueHolder, reading it at call time
 * rather than at construction.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ValueCallable implements Callable {
    public final TaskResultSource owner;

    public ValueCallable(TaskResultSource owner) {
        this.owner = owner;
    }

    @Override
    public final Object call() {
        TaskResultSource source = this.owner;
        return new ValueHolder(source.result);
    }
}
