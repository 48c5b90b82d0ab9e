/*
 * Gives an OptionsFragment its settings store by assigning its field directly.
 */
package unnamed;

public abstract class CallbackBinder {

    public static void bindCallback(OptionsFragment fragment,
                                    SettingsStore2 store) {
        // 设置 OptionsFragment 的 store
        fragment.settings = store;
    }

}
