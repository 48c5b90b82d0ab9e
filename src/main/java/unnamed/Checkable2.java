/*
 * Read-only contract exposing enabled, selected and ready states as booleans.
 */
package unnamed;

public interface Checkable2 {
    boolean isEnabled();

    boolean isSelected();

    boolean isReady();
}
