/*
 * Item exposing a string id and a text label.
 */
package unnamed;

public interface Labeled {
    String getId();

    CharSequence getLabel();
}
