/*
 * Declares reading and setting boolean flags keyed by integer values.
 */
package unnamed;

public interface SelectionCallbacks {
    boolean isFlagSet(int flag);
    void setFlag(int flag, boolean enable);
    boolean getFlag(int flag);
}
