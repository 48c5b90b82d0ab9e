/*
 * Read-only source of an enabled state and integer-keyed string values.
 */
package unnamed;

public interface Preferences {
    boolean isEnabled();

    boolean contains(int key);

    String getValue(int key);
}
