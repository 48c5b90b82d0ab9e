/*
 * Holds null checks on CheckedValue. checkValid returns its argument, so it can be used inline in
 * an expression.
 */
package unnamed;

public abstract class ChecksKt {

    // Each check only rejects null: getClass() throws NullPointerException for it.
    public static final CheckedValue checkValid(CheckedValue err) {
        err.getClass();
        return err;
    }

    public static final void assertValid(CheckedValue err) {
        err.getClass();
    }

    public static final void assertReady(CheckedValue err) {
        err.getClass();
    }

}
