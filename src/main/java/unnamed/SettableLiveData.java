/*
 * Subclass of LiveData that overrides k and m as public methods, each forwarding unchanged to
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
    public void k(T value) {
        super.k(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
