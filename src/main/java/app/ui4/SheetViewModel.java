/*
 * Holds state shared by the sheet's pages and SheetFragment, exposing each MutableLiveData through
 * a read-only LiveData field. showItem and showSecondaryItem post the item before the page index,
 * so observers of the item already see it when the page switches. A null item leaves the previous
 * item in place but still switches the page.
 */
package app.ui4;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.model.HistoryItem;

public class SheetViewModel extends ViewModel {

	public final MutableLiveData pageIndexData = new MutableLiveData();
	public LiveData pageIndex = pageIndexData;
	public final MutableLiveData itemData = new MutableLiveData();
	public LiveData item = itemData;
	public final MutableLiveData secondaryItemData = new MutableLiveData();
	public LiveData secondaryItem = secondaryItemData;
	public final MutableLiveData flagData = new MutableLiveData();
	public LiveData flag = flagData;
	public int page = 0;

	public void setFlag(boolean flag) {
		flagData.setValue(flag);
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void showItem(HistoryItem item) {
		if(item != null){
			itemData.setValue(item);
		}
		pageIndexData.setValue(1);
	}

	public void showSecondaryItem(HistoryItem item) {
		if (item != null) {
			secondaryItemData.setValue(item);
		}
		pageIndexData.setValue(0);
	}
}
