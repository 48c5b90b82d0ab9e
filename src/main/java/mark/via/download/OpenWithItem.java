/*
 * Holds one open-with choice: a label, an icon, the launch intent, flags, and an id computed once
 * in the constructor.
 */
package mark.via.download;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class OpenWithItem {

    public final CharSequence label;
    public final Drawable icon;
    public final long id;
    public final int flags;
    public final Intent intent;

    /**
     * This constructor uses a flags value of 1.
     */
    public OpenWithItem(CharSequence label, Drawable icon, Intent intent) {
        this(label, icon, 1, intent);
    }

    /**
     * Combines the label hash, the flags and the hash of the component's short name with a 31
     * multiplier. For example, a null label with flags 1 and no component gives 31 × 1 + 0 = 31.
     * The result is an int widened to long, so different choices can share an id.
     */
    public static long computeId(CharSequence label, int flags, Intent intent) {
        int result = label == null ? 0 : label.hashCode();
        result = 31 * result + flags;
        result = 31 * result + (intent == null || intent.getComponent() == null
                ? 0
                : intent.getComponent().flattenToShortString().hashCode());
        return result;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public long getId() {
        return id;
    }

    public CharSequence getLabel() {
        return label;
    }

    public int getFlags() {
        return flags;
    }

    public OpenWithItem(CharSequence label, Drawable icon, int flags, Intent intent) {
        this.label = label;
        this.icon = icon;
        this.flags = flags;
        this.intent = intent;
        this.id = computeId(label, flags, intent);
    }
}
