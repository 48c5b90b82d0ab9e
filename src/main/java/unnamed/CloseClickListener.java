/*
 * Sends a tab's close click to the TabBarView's delete listener, with the holder's position read
 * at click time.
 */
package unnamed;

import android.view.View;

class CloseClickListener extends ClickListener {
  private final TabBarView.TabViewBinder binder;
  private final BaseViewHolder holder;

  CloseClickListener(TabBarView.TabViewBinder binder, BaseViewHolder holder) {
    this.binder = binder;
    this.holder = holder;
  }

  @Override
  public void onViewClick(View view) {
    if (this.binder.tabBar.getDeleteItemListener() != null) {
      this.binder.tabBar.getDeleteItemListener().onDelete(this.holder.getAdapterPosition());
    }
  }
}
