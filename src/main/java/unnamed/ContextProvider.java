/*
 * Factory that builds a new DownloadsFileSource from the Context supplied by the wrapped provider.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextProvider implements dagger.internal.Factory<DownloadsFileSource> {
    public final Provider<Context> delegate;

    public ContextProvider(Provider<Context> provider) {
        delegate = provider;
    }

    public static ContextProvider create(Provider<Context> provider) {
        return new ContextProvider(provider);
    }

    public static DownloadsFileSource provide(Context context) {
        return new DownloadsFileSource(context);
    }

    @Override
    public DownloadsFileSource get() {
        // Nothing is cached: every get call asks the delegate for a Context and creates a fresh
        // instance.
        return provide((Context) delegate.get());
    }
}
