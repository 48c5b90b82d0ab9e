/*
 * Formats messages without throwing when an argument's toString fails. Each argument is first
 * converted to text in place, then the template's placeholders are filled from left to right.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Replaces each "%s" in a template with the next argument; extra arguments are appended in
 * square brackets.
 */
public abstract class LenientFormat {

    /**
     * The args array is overwritten with the text forms, so the caller's array changes. format("%s
     * + %s", 1, 2, 3) gives "1 + 2 [3]", and format("%s %s", 1) gives "1 %s".
     */
    public static String format(String form, Object... args) {
        int n = args.length;
        for (int i = 0; i < n; i++) {
            Object o = args[i];
            String text;
            if (o == null) {
                text = "null";
            } else {
                try {
                    text = o.toString();
                } catch (Exception e) {
                    // Default toString() behavior - see Object.toString()
                    String objectToString =
                            o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                                    "Exception during lenientFormat for " + objectToString, e);
                    text = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = text;
        }

        // The capacity allows about 16 characters per argument, and the builder grows if more are
        // needed.
        int size = (form.length() + (n * 16));
        StringBuilder buffer = new StringBuilder(size);
        int templateStart = 0;
        int i = 0;
        while (i < n) {
            // Each search resumes after the previous placeholder, and the loop ends when either
            // the arguments or the placeholders run out.
            int placeholderStart = form.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            buffer.append(form, templateStart, placeholderStart);
            buffer.append(args[i]);
            i++;
            templateStart = placeholderStart + 2;
        }
        buffer.append(form, templateStart, form.length());

        // Leftover arguments go into a single bracketed, comma-separated list after the template.
        if (i < n) {
            buffer.append(" [");
            buffer.append(args[i]);
            i++;
            while (i < n) {
                buffer.append(", ")
                        .append(args[i]);
                i++;
            }
            buffer.append(']');
        }

        return buffer.toString();
    }
}
