package app.ui4;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.n_2;

import app.model.HistoryItem;

public class SheetViewModel extends ViewModel {

	public final n_2 pageIndexData = new n_2();
	public LiveData pageIndex = pageIndexData;
	public final n_2 itemData = new n_2();
	public LiveData item = itemData;
	public final n_2 secondaryItemData = new n_2();
	public LiveData secondaryItem = secondaryItemData;
	public final n_2 flagData = new n_2();
	public LiveData flag = flagData;
	public int page = 0;

	public void setFlag(boolean flag) {
		flagData.m(flag);
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * A null item keeps the previous item but still switches to page 1, the edit page.
	 */
	public void showItem(HistoryItem item) {
		if(item != null){
			itemData.m(item);
		}
		pageIndexData.m(1);
	}

	/**
	 * Returns to page 0, the grid. A null item leaves secondaryItem unchanged.
	 */
	public void showSecondaryItem(HistoryItem item) {
		if (item != null) {
			secondaryItemData.m(item);
		}
		pageIndexData.m(0);
	}
}
