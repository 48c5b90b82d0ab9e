/*
 * Supplies a Dependency from ModuleProvider.provide(), failing fast if it is null, and hands out
 * one shared factory instance through create().
 */
package unnamed;

public final class DependencyFactory implements Supplier<Dependency> {
    @Override
    public Dependency get() {
        return provideInstance();
    }

    public static Dependency provideInstance() {
        // A null from the provider throws through checkNotNull with this message instead of being
        // returned.
        return Checks.checkNotNull(ModuleProvider.provide(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DependencyFactory create() {
        return DependencyFactory.InstanceHolder.getInstance();
    }

    public abstract static class InstanceHolder {
        public static final DependencyFactory INSTANCE = new DependencyFactory();

        public static DependencyFactory getInstance() {
            return INSTANCE;
        }
    }
}
