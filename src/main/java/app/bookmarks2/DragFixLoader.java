/*
 * Hands out the drag-suppression script through a singleton by delegating to DragFixScript's
 * singleton.
 */
package app.bookmarks2;

public final class DragFixLoader {
    public static final DragFixLoader INSTANCE = new DragFixLoader();

    // 返回禁用拖拽的补丁脚本
    public final String getScript() {
        return DragFixScript.INSTANCE.getScript();
    }
}
