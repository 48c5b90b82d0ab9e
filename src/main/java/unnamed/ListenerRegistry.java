/*
 * Contract for registering an EventCallback for a class type together with an Executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface ListenerRegistry
{
    <Dispatcher> void addListener(Class<Dispatcher> type, Executor executor, EventCallback listener);
}
