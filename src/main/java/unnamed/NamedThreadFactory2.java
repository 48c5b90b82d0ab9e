/*
 * Creates threads through Executors.defaultThreadFactory and gives every one the same fixed name,
 * ScionFrontendApi, whatever runnable it runs.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory2(ServiceConnector serviceConnector) {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(runnable);
        newThread.setName("ScionFrontendApi");
        return newThread;
    }
}
