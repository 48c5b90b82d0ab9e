/*
 * Immutable wrapper around one string, read back through getValue.
 */
package unnamed;

public class TextHolder {
    public final String value;

    public TextHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
