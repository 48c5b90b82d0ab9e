/*
 * Customizes the text-selection menu of one TextView. It adds the configured ActionItem entries at
 * Copy's position and removes Select All, Cut and Share. A click on one of its items becomes a
 * SelectionActionListener call with the selected text. setActions must be called before the menu
 * opens; with no actions, the default menu is left as it is. The TextView is held through a weak
 * reference.
 */
package app.feed;

import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

public class SelectionActionCallback implements ActionMode.Callback {

    /**
     * Once the TextView has been collected this yields null, and onActionItemClicked then consumes
     * the click without notifying the listener.
     */
    public final WeakReference viewRef;
    public List actions;
    public SelectionActionListener listener;

    public SelectionActionCallback(TextView v) {
        this.viewRef = new WeakReference<>(v);
    }

    public void setActions(List<ActionItem> actions) {
        this.actions = actions;
    }

    public void setListener(SelectionActionListener listener) {
        this.listener = listener;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // 没有自定义菜单项时保留默认菜单
        if (actions == null || actions.isEmpty()) return true;
        // 获取原有的菜单项数量
        int count = menu.size();
        // Stays 0 when the menu has no Copy item; if several items matched, the last index found
        // would be used.
        int copyIndex = 0;
        // 查找“复制”菜单项的位置
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == android.R.id.copy) {
                // 获取复制菜单项的索引
                copyIndex = i;
            }
        }
        for (ActionItem action : (List<ActionItem>) actions) {
            // 以复制菜单项的索引作为排序添加自定义菜单项
            menu.add(Menu.NONE, action.getId(), copyIndex, action.getTitle());
        }

        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (actions == null || actions.isEmpty()) return true;
        // 删除部分默认菜单项
        menu.removeItem(android.R.id.selectAll); // 全选
        menu.removeItem(android.R.id.cut); // 剪切
        // android.R.id.shareText exists only from API 23 (M), so its removal is guarded for older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            menu.removeItem(android.R.id.shareText);// 分享
        }
        return true;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // 处理自定义菜单项的点击事件
        if (actions == null || actions.isEmpty() || listener == null) return false;
        int id = item.getItemId();
        CharSequence selectedText = null;
        for (ActionItem action : (List<ActionItem>) actions) {
            if (id == action.getId()) {
                // 取出选中的文本交给监听器
                Reference ref = viewRef;
                TextView v = ref == null ? null : (TextView) ref.get();
                // If the view is gone, the click is reported as handled, but the listener is not
                // called and the menu stays open.
                if (v == null) return true;
                // getSelectionStart and getSelectionEnd return -1 when there is no selection;
                // clamping to 0 then yields an empty subsequence.
                final int start = Math.max(0, v.getSelectionStart());
                final int end = Math.max(0, v.getSelectionEnd());
                // 反向选择时起点可能大于终点
                selectedText = v.getText().subSequence(Math.min(start, end), Math.max(start, end));
                listener.onActionSelected(action, selectedText);

                // 关闭操作菜单
                mode.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing to release: onCreateActionMode builds the custom items again each time the menu
     * opens.
     */
    public void onDestroyActionMode(ActionMode mode) {
    }

    public static interface SelectionActionListener {
        public void onActionSelected(ActionItem item, CharSequence text);
    }

    public static class ActionItem {
        public final int id;
        public final String title;

        public ActionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
