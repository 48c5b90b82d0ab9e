package app.functional;

/**
 * Value Callback
 */
public interface ValueConsumer {
    /**
     * Accept one value
     *
     * @param value value
     */
    void accept(Object value);
}
