/*
 * Builds a ContextHolder around the Context from contextProvider; get asks the provider again and
 * creates a new holder on every call.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextHolderFactory implements dagger.internal.Factory<ContextHolder> {
    public final Provider<Context> contextProvider;

    public ContextHolderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // dagger.internal.Factory
    public ContextHolder get() {
        return newInstance(this.contextProvider.get());
    }

    public static ContextHolderFactory create(Provider<Context> contextProvider) {
        return new ContextHolderFactory(contextProvider);
    }

    public static ContextHolder newInstance(Context context) {
        return new ContextHolder(context);
    }
}
