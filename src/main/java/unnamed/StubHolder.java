/*
 * Final class with no state; the constructor's source argument is never stored.
 */
package unnamed;

public final class StubHolder {
    public StubHolder(StubSource source) {
        // Reads the shared registry value; the value itself is not used.
        Object value = StubRegistry.current;
    }
}
