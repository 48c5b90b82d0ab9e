/*
 * Factory that builds a new DownloadsFileSource from the Context supplied by the wrapped provider.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider implements Provider2<DownloadsFileSource> {
    public final Provider3<Context> delegate;

    public ContextProvider(Provider3<Context> provider) {
        delegate = provider;
    }

    public static ContextProvider create(Provider3<Context> provider) {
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
