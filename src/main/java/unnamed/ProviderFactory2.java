/*
 * Adapts a Provider into a Dagger factory of FileModel: each get pulls a FileRepository from the
 * wrapped provider and builds a new FileModel, with no caching.
 */
package unnamed;

import javax.inject.Provider;

public final class ProviderFactory2 implements dagger.internal.Factory {

    public final Provider provider;

    public ProviderFactory2(Provider provider) {
        this.provider = provider;
    }

    public static ProviderFactory2 create(Provider provider) {
        return new ProviderFactory2(provider);
    }

    public static FileModel provide(FileRepository repository) {
        return new FileModel(repository);
    }

    @Override
    public FileModel get() {
        return provide((FileRepository)this.provider.get());
    }
}
