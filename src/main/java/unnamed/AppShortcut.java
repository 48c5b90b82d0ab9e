/*
 * Immutable entry pairing a label, icon and launch Intent with a priority and a numeric id. The id
 * is computed once in the constructor from the label, the priority and the intent's target
 * component, so two shortcuts with equal inputs get equal ids; the icon plays no part in it.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppShortcut {
    public final CharSequence label;
    public final Drawable icon;
    public final Intent intent;
    public final long id;
    public final int priority;

    public AppShortcut(CharSequence label, Drawable icon, Intent intent) {
        // Callers that give no priority get 1.
        this(label, icon, 1, intent);
    }

    public AppShortcut(CharSequence label, Drawable icon, int priority, Intent intent) {
        this.label = label;
        this.icon = icon;
        this.priority = priority;
        this.intent = intent;

        this.id = computeId(label, priority, intent);
    }

    /**
     * Folds the label hash (0 for null) with the priority, then folds in the hash of the
     * component's short name (0 when the intent or its component is null). The arithmetic is int,
     * so it can wrap, and it is widened to long only at return. Example: null label, priority 1
     * and null intent give 0*31+1 = 1, then 1*31+0 = 31.
     */
    public static long computeId(CharSequence label, int priority, Intent intent) {
        int labelHash = label == null ? 0 : label.hashCode();
        labelHash = labelHash * 31 + priority;

        int intentHash = 0;
        if (intent != null && intent.getComponent() != null) {
            intentHash = intent.getComponent().flattenToShortString().hashCode();
        }
        return labelHash * 31 + intentHash;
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

    public int getPriority() {
        return priority;
    }
}
