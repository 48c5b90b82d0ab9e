package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * The downloader's threads: one pool for whole download tasks, one for their chunks and
 * connections, and the executor that runs the queue's finish callbacks (the main thread).
 */
public class ExecutorProvider {
    private final ExecutorService downloadExecutor;
    private final ExecutorService executor;
    private final Executor callbackExecutor;

    public ExecutorProvider(ExecutorService downloadExecutor, ExecutorService executor, Executor callbackExecutor) {
        this.downloadExecutor = downloadExecutor;
        this.executor = executor;
        this.callbackExecutor = callbackExecutor;
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }
}
