/*
 * Action-mode callback for text selection that adds custom menu entries next to copy and removes
 * select-all, cut and share. When an entry is tapped, it hands the selected text to the listener
 * and closes the mode. Items and the listener are set after construction; while the item list is
 * null or empty, the system menu is left untouched.
 */
package unnamed;

import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectionActionCallback implements ActionMode.Callback {
    /**
     * Weak reference, so an open action mode does not keep the TextView alive.
     */
    public final WeakReference<TextView> viewRef;
    public List<ActionItem> items;
    public ActionClickListener listener;

    public SelectionActionCallback(TextView view) {
        this.viewRef = new WeakReference<>(view);
    }

    public void setItems(List<ActionItem> items) {
        this.items = items;
    }

    public void setListener(ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        int itemOrder = 0;

        // itemOrder ends as the index of the last copy entry, or 0 if there is none; if copy sits
        // at index 2, every custom item gets order 2.
        if (items != null && !items.isEmpty()) {
            // Custom items are placed at the position of the last copy entry
            for (int i = 0, size = menu.size(); i < size; i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == android.R.id.copy) {
                    itemOrder = i;
                }
            }

            for (ActionItem item : items) {
                menu.add(Menu.NONE, item.getId(), itemOrder, item.getTitle());
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (items != null && !items.isEmpty()) {
            menu.removeItem(android.R.id.selectAll);
            menu.removeItem(android.R.id.cut);
            // shareText only exists from API 23 on, so it is removed only on those versions.
            if (Build.VERSION.SDK_INT >= 23) {
                menu.removeItem(android.R.id.shareText);
            }
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning false lets the system handle clicks that are not ours.
        if (items == null || items.isEmpty() || listener == null) {
            return false;
        }

        int itemId = item.getItemId();
        for (ActionItem actionItem : items) {
            if (itemId == actionItem.getId()) {
                TextView view = viewRef == null ? null : viewRef.get();
                // If the view has been collected, the click is still consumed, but the listener is
                // not called and the mode stays open.
                if (view == null) {
                    return true;
                }

                // With no selection, getSelectionStart and getSelectionEnd return -1; clamping
                // them to 0 turns that into an empty subsequence.
                int min = Math.max(0, Math.min(view.getSelectionStart(), view.getSelectionEnd()));
                int max = Math.max(0, Math.max(view.getSelectionStart(), view.getSelectionEnd()));
                CharSequence selection = view.getText().subSequence(min, max);
                listener.onActionItemClick(actionItem, selection);

                mode.finish();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    public interface ActionClickListener {
        void onActionItemClick(ActionItem item, CharSequence selection);
    }

    public static class ActionItem {
        public final int id;
        public final String title;

        public ActionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
