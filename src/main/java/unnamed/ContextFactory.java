/*
 * Provider that builds a new ServiceFactory2 on every get from a Context and two Clock2 values,
 * each fetched from its own Provider at that moment. The static create and newInstance methods
 * serve callers that hold providers and callers that hold ready values.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextFactory implements InstanceProvider {

    public final Provider contextProvider;

    public final Provider arg1Provider;

    public final Provider arg2Provider;

    public ContextFactory(Provider contextProvider, Provider arg1Provider, Provider arg2Provider) {
        this.contextProvider = contextProvider;
        this.arg1Provider = arg1Provider;
        this.arg2Provider = arg2Provider;
    }

    public static ContextFactory create(Provider contextProvider, Provider arg1Provider, Provider arg2Provider) {
        return new ContextFactory(contextProvider, arg1Provider, arg2Provider);
    }

    public static ServiceFactory2 newInstance(Context context, Clock2 arg1, Clock2 arg2) {
        return new ServiceFactory2(context, arg1, arg2);
    }

    @Override
    public ServiceFactory2 get() {
        // Each call asks all three providers again and returns a fresh instance, so nothing is
        // cached; a provider that yields the wrong type fails the cast with ClassCastException.
        return newInstance((Context) contextProvider.get(), (Clock2) arg1Provider.get(), (Clock2) arg2Provider.get());
    }
}
