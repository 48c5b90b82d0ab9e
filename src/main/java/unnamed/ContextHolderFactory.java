/*
 * Builds a ContextHolder around the Context from contextProvider; get asks the provider again and
 * creates a new holder on every call.
 */
package unnamed;

import android.content.Context;

public final class ContextHolderFactory implements Provider2<ContextHolder> {
    public final Provider3<Context> contextProvider;

    public ContextHolderFactory(Provider3<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // unnamed.Provider2
    public ContextHolder get() {
        return newInstance(this.contextProvider.get());
    }

    public static ContextHolderFactory create(Provider3<Context> contextProvider) {
        return new ContextHolderFactory(contextProvider);
    }

    public static ContextHolder newInstance(Context context) {
        return new ContextHolder(context);
    }
}
