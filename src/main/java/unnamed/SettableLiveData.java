/*
 * Subclass of LiveData that makes postValue and setValue public, each forwarding unchanged to
 * LiveData.
 */
package unnamed;

import androidx.lifecycle.LiveData;

public class SettableLiveData<T> extends LiveData<T> {
    public SettableLiveData(T t) {
        super(t);
    }

    public SettableLiveData() {

    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
