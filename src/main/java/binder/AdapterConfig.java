package binder;

import android.view.View;

/**
 * Listener for a tap on a bound row: the row's view, its adapter position and its item.
 */
public interface AdapterConfig {
    void onItemClick(View view, int position, Object item);
}
