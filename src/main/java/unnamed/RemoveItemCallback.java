/*
 * Keeps an entry id and, on success, opens the edit screen for that entry through
 * SearchListFragment.showPicker.
 */
package unnamed;

import android.content.Context;

public class RemoveItemCallback extends BaseTask {

    private final SearchListFragment fragment;
    private final String itemId;

    public RemoveItemCallback(SearchListFragment fragment, Context context, String itemId) {
        super(context);
        this.fragment = fragment;
        this.itemId = itemId;
    }

    @Override
    public void onSuccess() {
        fragment.showPicker(itemId);
    }
}
