/*
 * Stateless singleton ValueProvider whose get returns the result of FeatureFlags.isEnabled().
 */
package unnamed;

import java.util.List;

public final class EmptyProvider implements ValueProvider {

    public final static EmptyProvider INSTANCE = new EmptyProvider();

    @Override
    public final Object get () {
        List list = DefaultsHolder.values;
        return FeatureFlags.isEnabled();
    }
}
