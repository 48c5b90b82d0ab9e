/*
 * Sends clicks on the new-tab button to the TabBarView's new-tab listener, and ignores them when
 * none is set.
 */
package unnamed;

import android.view.View;

class NewTabClickListener extends ClickListener {
  private final TabBarView tabBar;

  NewTabClickListener(TabBarView tabBar) {
    this.tabBar = tabBar;
  }

  @Override
  public void onViewClick(View view) {
    if (this.tabBar.getNewTabListener() != null) {
      this.tabBar.getNewTabListener().onClick(view);
    }
  }
}
