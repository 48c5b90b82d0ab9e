/*
 * Shows the stored providers as a checkable list headed by a "none" entry, and lets the user pick,
 * add, edit or delete one. loadItems runs repository.listAllThreads() on the io scheduler and
 * passes the result to buildItems, which rebuilds keyByHash and the check states from the saved
 * selection; showItems then diffs the new list into the adapter. Clicks turn an item id back into
 * a provider id through keyByHash. A changed selection, a deletion, or an ApiConfigFragment result
 * that carries an id each lead back to loadItems.
 */
package app.apiconfig;

import app.adapter.ItemBinder;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat.AssistantUtils;
import app.chat.ChatSessionInfo;
import app.chat.CopilotStore;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckItem;
import app.list.CheckItemAdapter;
import app.list.ItemDiffCallback;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import io.reactivex.rxjava3.core.Single;

import com.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListFragment extends ListPageFragment {
    public WebViewSettings settings;
    public CopilotStore repository;
    public MultiTypeAdapter adapter;
    // Maps the list item ids (hash codes of the provider ids) back to the provider ids.
    public final Map keyByHash = new HashMap();
    /**
     * Provider id shown as checked; null means the "none" entry. It is reread from settings on
     * every load and set to null in memory when it matches no listed provider.
     */
    public String selectedKey = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppAccessor.getPreferences();
        repository = AppAccessor.getAppState();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverScrollGlow(recyclerView);
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder itemAdapter = new CheckItemAdapter();
        // The "none" entry has id 0; unless a provider id hashes to 0, the lookup yields null, so
        // clicking that entry calls selectItem(null) and clears the selection.
        itemAdapter.setOnItemClickListener((v, pos, item) -> {
            var check = (CheckItem) item;
            int hash = check.getId();
            selectItem((String) keyByHash.get(hash));
        });
        itemAdapter.setOnItemLongClickListener((v, pos, item) -> {
            // Position 0 is the "none" entry, which has nothing to edit or delete, so returning
            // false leaves the long press unconsumed.
            if (pos == 0) return false;
            var check = (CheckItem) item;
            int hash = check.getId();
            String key = (String) keyByHash.get(hash);
            DialogBuilder.create(requireContext())
                    .setSimpleItems(new String[]{getString(ResourceIds.edit), getString(ResourceIds.delete)},
                            (parent, itemView, which, id) -> {
                                // which is the index in the two-item menu: 0 is edit and 1 is
                                // delete.
                                if (which == 0) editItem(key);
                                else deleteItem(key);
                            })
                    .showAtAnchor(v);
            return true;
        });
        adapter.register(CheckItem.class, itemAdapter);
        recyclerView.setAdapter(adapter);
        loadItems();
    }

    @Override
    public void onHeaderActionCreated(TitleBar actionBar) {
        super.onHeaderActionCreated(actionBar);
        ToolbarTitle.bindTitleRes(actionBar, ResourceIds.providersTitle);
        // The add action passes a null key, which makes editItem offer a list of provider types
        // instead of opening an existing config.
        actionBar.addMenuItem(new TitleBar.MenuItem2(1, 1,
                SkinDrawables.getDrawable(requireContext(), DrawableRes.addIcon, ResourceIds.iconTint), getString(ResourceIds.add)), v -> editItem(null));
    }

    private void loadItems() {
        // The query runs on the io scheduler and its result arrives on the main thread, subscribed
        // through LifecycleProvider for the view's lifecycle owner; errors are only logged.
        Single.fromCallable(() -> repository.listAllThreads())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()))
                .subscribe(list -> {
                    // The saved selection is read after the query, so buildItems compares against
                    // the current setting.
                    selectedKey = settings.getSelectedProviderId();
                    showItems(buildItems(list));
                }, logging.Logger::printError);
    }

    private void showItems(List newList) {
        // The diff must be computed against adapter.getItems() before setItems replaces that list;
        // dispatching afterwards updates only the changed rows.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), newList));
        adapter.setItems(newList);
        result.dispatchUpdatesTo(adapter);
    }

    private List buildItems(List<ChatSessionInfo> providers) {
        // Cleared first so that ids of deleted providers no longer resolve.
        keyByHash.clear();
        List items = new ArrayList();
        // sel stays true until a provider id equals selectedKey, and it decides whether the "none"
        // entry is checked.
        boolean sel = true;
        for (var p : providers) {
            int h = p.getId().hashCode();
            keyByHash.put(h, p.getId());
            boolean s = p.getId().equals(selectedKey);
            if (s) sel = false;
            items.add(new CheckItem(h, p.getName(), s));
        }
        // The first entry stands for "no provider" and is checked when nothing else is.
        items.add(0, new CheckItem(0, getString(ResourceIds.none), sel));
        // A saved id that matches no provider is dropped in memory only, and settings keep it. For
        // example, providers a and b with selectedKey c give a checked "none" entry and a null
        // selectedKey.
        if (sel && selectedKey != null) selectedKey = null;
        return items;
    }

    public final void selectItem(String key) {
        // Returns without saving when nothing would change: a null key while no selection exists
        // (null or empty), or the key that is already selected.
        if (key == null ? (selectedKey == null || selectedKey.isEmpty())
                : key.equals(selectedKey)) return;
        // Saving first lets the following loadItems read the new id back in its subscriber.
        settings.setSelectedProviderId(key);
        loadItems();
    }

    public final void editItem(String key) {
        // Registered before navigating so the result from ApiConfigFragment is caught. It reloads
        // only when the bundle carries an id, then removes itself, so it handles one result at
        // most.
        getParentFragmentManager().setFragmentResultListener("result", this,
                (req, bundle) -> {
                    if (bundle.getString("id") != null) loadItems();
                    getParentFragmentManager().clearFragmentResultListener("result");
                });
        if (key == null) {
            String[] ids = AssistantUtils.getProviderNames();
            // With no provider types available, the editor opens with null arguments instead of
            // showing an empty chooser.
            if (ids.length == 0) {
                FragmentUtils.openWithArguments(this, ApiConfigFragment.class, ApiConfigFragment.createArguments(null), null);
                return;
            }
            String[] names = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                ChatSessionInfo c = AssistantUtils.getProviderConfig(ids[i]);
                // A type whose config is missing is still listed under a placeholder, which keeps
                // names aligned with ids by index.
                names[i] = c == null ? getString(ResourceIds.missingProvider) : c.getName();
            }
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.add)
                    .setSimpleItems(names, (parent, itemView, which, id) -> {
                        // which indexes both names and ids, since both arrays were filled in the
                        // same order.
                        FragmentUtils.openWithArguments(this, ApiConfigFragment.class, ApiConfigFragment.createArguments(ids[which]), null);
                    })
                    .show();
            return;
        }
        FragmentUtils.openWithArguments(this, ApiConfigFragment.class, ApiConfigFragment.createArguments(key), null);
    }

    public final void deleteItem(String key) {
        Single.fromCallable(() -> repository.deleteProvider(key))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()))
                .subscribe(v -> {
                    // Deleting the selected provider goes through selectItem(null), which saves
                    // the cleared selection and reloads; otherwise only the list is reloaded.
                    if (key.equals(selectedKey)) selectItem(null);
                    else loadItems();
                }, logging.Logger::printError);
    }
}
