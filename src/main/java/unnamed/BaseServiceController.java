/*
 * Base controller that requires a non-null AppContext and checks the calling thread through that
 * context's worker.
 */
package unnamed;

public abstract class BaseServiceController extends ServiceComponent implements CallbackHandle {
    public BaseServiceController(AppContext eventLog) {
        super(eventLog);
        // Runs after super, so the superclass receives eventLog before the null check.
        Preconditions2.checkNotNull(eventLog);
    }

    @Override
    public final void ensureThread() {
        appContext.getWorker().checkThread();
    }
}
