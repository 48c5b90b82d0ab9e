/*
 * A shared stateless ValueProvider whose get returns whatever ValueSource.current() gives at call
 * time.
 */
package unnamed;

import java.util.List;

public final class ConstantProvider implements ValueProvider {
    public static final ConstantProvider INSTANCE = new ConstantProvider();

    @Override
    public final Object get() {
        // Reads the defaults holder before returning the current value
        List defaults = DefaultsHolder.values;
        return ValueSource.current();
    }
}
