/*
 * Lets a BrowserFragment react to back stack changes made through a FragmentManager. Only the
 * settled-change callback does any work: it passes the held fragment to a static handler.
 */
package mark.via.browser;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Forwards each back stack change to the host. The other four callbacks only pass their arguments
 * on to the interface defaults.
 */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    /**
     * The fragment given at construction; it is passed to the static handler on every settled
     * change.
     */
    public final BrowserFragment host;

    public BackStackListener(BrowserFragment host) {
        this.host = host;
    }

    @Override
    public void onBackStackChangeProgressed(BackEventCompat backEvent) {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeProgressed(backEvent);
    }

    @Override
    public void onBackStackChangeCommitted(Fragment fragment, boolean pop) {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeCommitted(fragment, pop);
    }

    @Override
    public void onBackStackChangeStarted(Fragment fragment, boolean pop) {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeStarted(fragment, pop);
    }

    @Override
    public void onBackStackChangeCancelled() {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeCancelled();
    }

    @Override
    public final void onBackStackChanged() {
        // The handler is static, so the fragment goes in as an argument rather than being the
        // receiver.
        BrowserFragment.handleBackStackChanged(host);
    }
}
