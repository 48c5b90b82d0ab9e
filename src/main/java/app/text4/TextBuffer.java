/*
 * Declares a text buffer: replacing a range between commonmark Text nodes, prefix, suffix,
 * position and comparing sequences.
 */
package app.text4;

import org.commonmark.node.Text;

public interface TextBuffer {
    void replaceRange(Text start, Text end, int flags);

    char getPrefix();

    int compare(TextSequence lhs, TextSequence rhs);

    int getPosition();
    char getSuffix();
}
