/*
 * Turns a field name and its input string into a CharSequence.
 */
package app.text2;

public interface TextFormatter {
    CharSequence format(String fieldName, String input);
}
