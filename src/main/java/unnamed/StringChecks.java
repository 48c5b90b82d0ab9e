/*
 * Static helper that forwards isBlank to StringUtils.isBlank.
 */
package unnamed;

import app.util.StringUtils;

public abstract class StringChecks {
    public static boolean isBlank(String str) {

        return StringUtils.isBlank(str);
    }
}
