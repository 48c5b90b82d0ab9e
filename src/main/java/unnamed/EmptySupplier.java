/*
 * Stateless singleton ValueProvider whose get returns the result of ConfigFlags.isEnabled().
 */
package unnamed;

import java.util.List;

public final class EmptySupplier implements ValueProvider {

    public final static EmptySupplier INSTANCE = new EmptySupplier();

    @Override
    public final Object get () {
        List list = DefaultsHolder.values;
        return ConfigFlags.isEnabled();
    }
}
