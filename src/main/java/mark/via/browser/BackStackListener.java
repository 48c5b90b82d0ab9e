package mark.via.browser;

import androidx.activity.b_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;

/**
 * Forwards each back stack change to the host. The other four callbacks only pass their arguments
 * on to e0_2.
 */
public final class BackStackListener implements FragmentManager.m_2 {
    public final BrowserHost host;

    public BackStackListener(BrowserHost host) {
        this.host = host;
    }

    @Override
    public void a(b_2 backEvent) {
        e0_2.c(this, backEvent);
    }

    @Override
    public void d(Fragment fragment, boolean pop) {
        e0_2.b(this, fragment, pop);
    }

    @Override
    public void h(Fragment fragment, boolean pop) {
        e0_2.d(this, fragment, pop);
    }

    @Override
    public void k() {
        e0_2.a(this);
    }

    @Override
    public final void onBackStackChanged() {
        BrowserHost.handleBackStackChanged(host);
    }
}
