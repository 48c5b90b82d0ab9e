/*
 * Factory that builds a new PropertyBinding around a PropertyStore it gets from a provider at call
 * time.
 */
package unnamed;

public final class PropertyBindingFactory implements InstanceFactory {
    public final InstanceProvider propertyStoreProvider;

    public PropertyBindingFactory(InstanceProvider provider) {
        this.propertyStoreProvider = provider;
    }

    public static PropertyBindingFactory create(InstanceProvider provider) {
        return new PropertyBindingFactory(provider);
    }

    public static PropertyBinding newInstance(PropertyStore propertyStore) {
        return new PropertyBinding(propertyStore);
    }

    @Override
    public PropertyBinding get() {
        // The provider is asked on each get, so every binding gets whatever store the provider
        // hands out then.
        return newInstance((PropertyStore) this.propertyStoreProvider.get());
    }
}
