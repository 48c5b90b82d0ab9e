/*
 * SiteItem subclass whose overrides, from the argument-free callbacks to the value-change
 * callbacks, each only call the same SiteItem method with the same argument. Its behavior is
 * therefore exactly SiteItem's. Code added before or after a super call would run alongside the
 * base handling of that event.
 */
package unnamed;

public class ForwardingFragment extends SiteItem {
    /**
     * The argument-free callbacks each defer entirely to SiteItem.
     */
    @Override
    public void onAttached() {
        super.onAttached();
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * From here on, each callback receives the new value and passes it unchanged to SiteItem.
     */
    @Override
    public void onEnabledChanged(boolean z) {
        super.onEnabledChanged(z);
    }

    @Override
    public void onPositionChanged(int i) {
        super.onPositionChanged(i);
    }

    @Override
    public void onCountChanged(int i) {
        super.onCountChanged(i);
    }

    @Override
    public void onVisibilityChanged(boolean z) {
        super.onVisibilityChanged(z);
    }

    @Override
    public void onTextChanged(String s) {
        super.onTextChanged(s);
    }

    @Override
    public void onCheckedChanged(boolean z) {
        super.onCheckedChanged(z);
    }

    @Override
    public void onFocusChanged(boolean z) {
        super.onFocusChanged(z);
    }

    @Override
    public void onProgressChanged(int i) {
        super.onProgressChanged(i);
    }

    @Override
    public void onColorChanged(int i) {
        super.onColorChanged(i);
    }

    @Override
    public void onSelectedChanged(boolean z) {
        super.onSelectedChanged(z);
    }

    @Override
    public void onExpandedChanged(boolean z) {
        super.onExpandedChanged(z);
    }

    @Override
    public void onLoadingChanged(boolean z) {
        super.onLoadingChanged(z);
    }

    @Override
    public void onSizeChanged(int i) {
        super.onSizeChanged(i);
    }

    @Override
    public void onModeChanged(int i) {
        super.onModeChanged(i);
    }

    @Override
    public void onStateChanged(int i) {
        super.onStateChanged(i);
    }

    @Override
    public void onIndexChanged(int i) {
        super.onIndexChanged(i);
    }

    @Override
    public void onOffsetChanged(int i) {
        super.onOffsetChanged(i);
    }
}
