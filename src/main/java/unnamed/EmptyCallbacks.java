/*
 * No-op base for ViewCallbacks: never showing or enabled, handles no selection, and ignores
 * titles, result callbacks and dismiss. Subclasses override what they need.
 */
package unnamed;

public abstract class EmptyCallbacks implements ViewCallbacks {
    public EmptyCallbacks() {
        super();
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void setResultCallback(ResultCallback5 callback) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean onItemSelected(MenuEntry entry) {
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
    }
}
