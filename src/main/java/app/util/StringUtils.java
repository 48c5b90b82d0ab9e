package app.util;

public abstract class StringUtils {
    // The literal text "null" also counts as blank.
    public static boolean isBlank(String str) {
        // Only lower-case "null" matches. Whitespace-only strings are not blank.
        return str == null ||
                str.isEmpty() ||
                "null".equals(str);
    }
}
