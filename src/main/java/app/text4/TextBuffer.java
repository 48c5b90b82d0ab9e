package app.text4;

import oc.y_2;

/**
 * Range replacement, comparison and prefix, suffix and position accessors for edited text.
 */
public interface TextBuffer {
    void replaceRange(y_2 start, y_2 end, int flags);

    char getPrefix();

    int compare(TextSequence lhs, TextSequence rhs);

    int getPosition();
    char getSuffix();
}
