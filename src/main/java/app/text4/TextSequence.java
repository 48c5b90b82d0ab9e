/*
 * Declares a span of text with an offset, a length, and validity and emptiness checks.
 */
package app.text4;

public interface TextSequence {
    int getOffset();
    int length();
    boolean isValid();
    boolean isEmpty();
}
