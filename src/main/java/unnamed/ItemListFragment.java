/*
 * Shows the stored items as a selectable list that is backed by the injected presenter. Loading
 * comes straight from presenter.getAll. Deleting runs in the background and then reloads the list.
 * Opening an item pushes DomainSettingsFragment and listens once for its "result" reply. Renaming
 * either renames through the presenter or, when there is no old name, falls through to opening the
 * new item.
 */
package unnamed;

import logging.Logger;
import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.valmeno.support.utils.FragmentUtils;

import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;

public class ItemListFragment extends SelectableListFragment {

    /**
     * Set only by the injection in onAttach, so every load, delete and rename call needs the
     * fragment to be attached first.
     */
    public DataRepository presenter;

    /**
     * Sets up the toolbar with the given menu toolbar.
     * @param menuToolbar the menu toolbar to set up
     */
    @Override
    public void setupToolbar(TitleBar menuToolbar) {
        super.setupToolbar(menuToolbar);

        ToolbarTitle.bindTitleRes(menuToolbar, ResourceIds7.listTitle);
    }

    /**
     * Deletes the items in the given list.
     * @param itemList list of items to delete
     */
    @Override
    public void deleteItems(List itemList) {

        // deleteAll runs on the io scheduler and the outcome is delivered on the main thread. The
        // work is bound to the view lifecycle until ON_DESTROY, so neither callback runs against a
        // destroyed view. On success the list is reloaded; on failure the error is logged and a
        // styled message is shown.
        CompletableTask.fromTask(() -> presenter.deleteAll(itemList))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleEvent(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY))
                .create(this::reloadItems, ex -> {
                    Logger.error(ex);
                    MessageUtils.showMessage(requireContext(), ResourceIds7.deleteFailed, ResourceIds10.errorStyle);
                });
    }

    /**
     * Loads a list of items from the presenter.
     * @return a list of loaded items
     */
    @Override
    public List loadItems() {
        return presenter.getAll();
    }

    /**
     * Opens the specified item in a new fragment.
     * @param itemName name of the item to open
     */
    @Override
    public void openItem(String itemName) {
        // The listener is registered before the new screen opens so its reply cannot be missed. It
        // removes itself after the first result, so each open handles exactly one reply.
        getParentFragmentManager().setFragmentResultListener("result", this, (requestKey, result) -> {
            int changed = result.getInt("changed", 0);
            // Only bit 0 of "changed" causes a reload: 3 & 1 = 1 reloads, 2 & 1 = 0 does not, and
            // a missing key defaults to 0.
            if ((changed & 1) != 0) {
                reloadItems();
            }
            getParentFragmentManager().clearFragmentResultListener("result");
        });

        FragmentUtils.open(this, DomainSettingsFragment.class, DomainSettingsFragment.newArgs(itemName));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppServices.getAppComponentFromContext(context).inject(this);
    }

    @Override
    public void renameItem(String oldName, String newName) {
        // A null old name means the item is not stored yet, so it is opened under the new name
        // instead of being renamed.
        if (oldName == null) {
            openItem(newName);
            return;
        }
        if (presenter.rename(oldName, newName)) {
            reloadItems();
        } else {
            // Shown when presenter.rename returns false; the message text includes the name that
            // was attempted.
            MessageUtils.showText(requireContext(), getString(ResourceIds7.renameFailed, newName), ResourceIds10.errorStyle);
        }
    }
}
