/*
 * Appends one element to an Appendable. A non-null transform's result wins; otherwise a
 * CharSequence or null is appended as is, a Character as a char, and anything else through
 * toString.
 */
package unnamed;

import java.io.IOException;

public abstract class TextAppender {
    public static void appendTo(Appendable appendable, Object obj, kotlin.jvm.functions.Function1 transform) throws IOException {
        if (transform != null) {
            appendable.append((CharSequence) transform.invoke(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            appendable.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            appendable.append(((Character) obj).charValue());
        } else {
            appendable.append(obj.toString());
        }
    }
}
