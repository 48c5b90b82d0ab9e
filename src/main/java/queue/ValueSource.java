package queue;

import app.functional.ThrowingSupplier;

/**
 * A ThrowingSupplier whose get() is redeclared without a throws clause.
 */
public interface ValueSource extends ThrowingSupplier {

    @Override
    Object get();
}
