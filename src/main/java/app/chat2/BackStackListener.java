/*
 * Forwards each fragment back stack change to PagerSheetFragment.updateHeaderState for the host it
 * was built with, so that method runs after every change. The other four callbacks only delegate
 * to the interface defaults and add no behaviour of their own.
 */
package app.chat2;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    /**
     * Passed unchanged to updateHeaderState on every change; the listener keeps no other state.
     */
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
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeProgressed(event);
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
}
