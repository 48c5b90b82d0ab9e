/*
 * Handles clicks on the tab bar's add button through onDebouncedClick, handing the clicked view to
 * the tab bar's new-tab listener when one is set.
 */
package mark.via.common.widget;

import android.view.View;

import app.ui6.ViewDebouncedClickListener;

public class NewTabClickListener extends ViewDebouncedClickListener {
    public final TabBarView tabBar;

    public NewTabClickListener(TabBarView tabBar) {
        this.tabBar = tabBar;
    }

    @Override
    public void onDebouncedClick(View view) {
        if (TabBarView.getNewTabButtonListener(this.tabBar) != null) {
            TabBarView.getNewTabButtonListener(this.tabBar).onClick(view);
        }
    }
}
