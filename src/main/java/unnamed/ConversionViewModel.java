/*
 * Holds four observable values: a state, two history entries and a flag. Each is written through a
 * SettableLiveData and exposed as a read-only LiveData.
 */
package unnamed;

import androidx.lifecycle.LiveData;

public class ConversionViewModel extends BaseViewModel {
    public final SettableLiveData stateData = new SettableLiveData();
    public LiveData stateLiveData = stateData;
    public final SettableLiveData firstData = new SettableLiveData();
    public LiveData firstLiveData = firstData;
    public final SettableLiveData secondData = new SettableLiveData();
    public LiveData secondLiveData = secondData;
    public final SettableLiveData flagData = new SettableLiveData();
    public LiveData flagLiveData = flagData;

    public void setFlag(boolean flag) {
        flagData.update(flag);
    }

    public void showFirst(HistoryEntry entry) {
        if (entry != null) {
            firstData.update(entry);
        }
        // The state changes even for a null entry, so observers switch to state 1 with the last
        // stored first entry.
        stateData.update(1);
    }

    public void showSecond(HistoryEntry entry) {
        if (entry != null) {
            secondData.update(entry);
        }
        // Mirrors showFirst for the second entry and selects state 0.
        stateData.update(0);
    }
}
