/*
 * Static helper that forwards isBlank to TextChecks.isBlank.
 */
package unnamed;

public abstract class StringChecks {
    public static boolean isBlank(String str) {

        return TextChecks.isBlank(str);
    }
}
