package app.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the launcher the app's shortcuts again (pinned and dynamic), so that it shows them as
 * they are now, for example after the language changed.
 */
public class ShortcutRefresher {

    public final Context context;

    public ShortcutRefresher(Context context) {
        this.context = context;
    }

    /**
     * Returns whether the launcher took the update; before API 25 there are no shortcuts to
     * refresh.
     */
    public boolean refresh() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        List<ShortcutInfo> shortcuts = new ArrayList<>(manager.getPinnedShortcuts());
        shortcuts.addAll(manager.getDynamicShortcuts());
        return shortcuts.isEmpty() || manager.updateShortcuts(shortcuts);
    }
}
