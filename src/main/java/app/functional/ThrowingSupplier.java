package app.functional;

/**
 * Throwing Supplier
 */
public interface ThrowingSupplier {

    /**
     * Supply operation
     * @return supplied instance
     * @throws Exception if failed
     */
    Object get() throws Exception;
}
