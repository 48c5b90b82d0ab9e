package app.chat2;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Refreshes the host sheet's header whenever the back stack changes. The other callbacks only
 * delegate, passing the same arguments through.
 */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final PagerSheetFragment host;

    public BackStackListener(PagerSheetFragment host) {
        this.host = host;
    }

    @Override
    public final void onBackStackChanged() {
        PagerSheetFragment.updateHeaderState(this.host);
    }

    @Override
    public void onBackStackChangeProgressed(BackEventCompat event) {
        androidx.fragment.app.e0_2.c(this, event);
    }

    @Override
    public void d(Fragment fragment, boolean pop) {
        androidx.fragment.app.e0_2.b(this, fragment, pop);
    }

    @Override
    public void h(Fragment fragment, boolean pop) {
        androidx.fragment.app.e0_2.d(this, fragment, pop);
    }

    @Override
    public void onBackStackChangeCancelled() {
        androidx.fragment.app.e0_2.a(this);
    }
}
