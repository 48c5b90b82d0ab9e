/*
 * Stores a FilterManager in a FilterEditorFragment's filterStore field, replacing whatever was
 * there.
 */
package unnamed;

public abstract class TargetAssigner
{
    public static void setTarget(FilterEditorFragment config, FilterManager manager)
    {
        config.filterStore = manager;
    }
}
