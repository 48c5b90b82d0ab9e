/*
 * Forwards the given mode to WebSettings.setForceDark without checking it.
 */
package unnamed;

import android.webkit.WebSettings;

public abstract class ForceDarkHelper {
    public static void setForceDarkMode(WebSettings webSettings, int mode) {
        webSettings.setForceDark(mode);
    }
}
