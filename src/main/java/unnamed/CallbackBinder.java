/*
 * Gives an OptionsFragment its settings store by assigning its field directly.
 */
package unnamed;

import app.storage.WebViewSettings;

public abstract class CallbackBinder {

    public static void bindCallback(OptionsFragment fragment,
                                    WebViewSettings store) {
        // 设置 OptionsFragment 的 store
        fragment.settings = store;
    }

}
