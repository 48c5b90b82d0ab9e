/*
 * Adapts a Provider3 into a Provider2 of FileModel: each get pulls a FileRepository from the
 * wrapped provider and builds a new FileModel, with no caching.
 */
package unnamed;

public final class ProviderFactory2 implements Provider2 {

    public final Provider3 provider;

    public ProviderFactory2(Provider3 provider) {
        this.provider = provider;
    }

    public static ProviderFactory2 create(Provider3 provider) {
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
