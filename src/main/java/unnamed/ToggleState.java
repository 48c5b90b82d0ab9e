/*
 * Exposes two boolean queries, isEnabled and isReady, with no state.
 */
package unnamed;

public interface ToggleState {
    boolean isEnabled();

    boolean isReady();
}
