/*
 * Lists the suggestions held by CopilotStore, split into a primary group (type 1) and a secondary
 * group (type 2), each under its own header, and opens ShareTemplateEditorFragment to add or edit
 * one. onViewCreated takes the stores from AppAccessor, builds a MultiTypeAdapter with header and
 * item binders, then calls loadSuggestions. loadSuggestions reads the store on the io scheduler,
 * lets buildItems flatten the groups and fill idToText, and diffs the result into the adapter on
 * the main thread. Tap and long-press handlers turn an item's int id back into the suggestion id
 * through idToText, so buildItems must have run before any click. openSearch registers a one-shot
 * fragment result listener so the list reloads after the editor reports back.
 */
package app.apiconfig;

import app.adapter.ItemBinder;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import autodispose2.SingleSubscribeProxy;

import app.chat.CopilotStore;
import app.chat.CopilotSuggestion;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestFragment extends ListPageFragment {
    public WebViewSettings history;
    public CopilotStore dataSource;
    /**
     * Holds the list on screen; submitItems reads its current items as the old side of each diff.
     */
    public com.drakeet.multitype.MultiTypeAdapter adapter;
    // Maps list item ids (hash codes) back to suggestion ids.
    public final Map idToText = new HashMap<>();

    /**
     * Suggestions of other types are left out, and idToText is cleared first so ids of removed
     * suggestions no longer resolve. Example: types [2, 1, 2] give [primary header, type-1 item,
     * secondary header, type-2 item, type-2 item]. If two ids share a hash code, the map keeps the
     * later id for both items.
     */
    private List buildItems(List suggestions) {
        List items = new ArrayList<>();
        idToText.clear();

        for (CopilotSuggestion suggestion : (List<CopilotSuggestion>) suggestions) {
            if (suggestion.getType() == 1) {
                int id = suggestion.getId().hashCode();
                idToText.put(id, suggestion.getId());
                items.add(new ListItem(id, suggestion.getName()));
            }
        }
        if (!items.isEmpty()) {
            items.add(0, new HeaderItem(getString(ResourceIds.primary_group)));
        }

        // Counts the primary header too, so the secondary header lands right after the first
        // group: one header and two items give 3, and the second header goes in at index 3.
        int firstGroupSize = items.size();
        for (CopilotSuggestion suggestion : (List<CopilotSuggestion>) suggestions) {
            if (suggestion.getType() == 2) {
                int id = suggestion.getId().hashCode();
                idToText.put(id, suggestion.getId());
                items.add(new ListItem(id, suggestion.getName()));
            }
        }
        if (items.size() > firstGroupSize) {
            items.add(firstGroupSize, new HeaderItem(getString(ResourceIds.secondary_group)));
        }
        return items;
    }

    /**
     * Replaces the whole list with a fresh read from dataSource. Errors go to logging.Logger.printError, and the
     * current list stays as it is.
     */
    private void loadSuggestions() {
        ((SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> dataSource.listSuggestions())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner())))
                .subscribe(value -> {
                    List list = (List) value;
                    submitItems(buildItems(list));
                    // The placeholder follows the raw list from dataSource, not the built items.
                    setPlaceholderShown(list.isEmpty());
                }, value -> logging.Logger.printError((Throwable) value));
    }

    private void submitItems(List items) {
        // The diff must be computed before setItems replaces the old list, and dispatched after
        // it, so the adapter's notifications match its new data.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        history = AppAccessor.getWebViewSettings();
        dataSource = AppAccessor.getCopilotStore();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverScrollGlow(recyclerView);
        (adapter = new com.drakeet.multitype.MultiTypeAdapter(Collections.EMPTY_LIST)).register(HeaderItem.class, new HeaderItemAdapter());
        ItemBinder binder = new ListItemAdapter();
        // A tap opens the editor for the suggestion.
        binder.setOnItemClickListener((itemView, position, item) -> openSearch(null, (String) idToText.get(((ListItem) item).getId())));
        // A long press offers editing or deleting the suggestion.
        binder.setOnItemLongClickListener((itemView, position, item) -> {
            String id = (String) idToText.get(((ListItem) item).getId());
            DialogBuilder.create(requireContext())
                    .setSimpleItems(new String[]{getString(ResourceIds.edit), getString(ResourceIds.delete)}, (parent, clicked, which, rowId) -> {
                        // which follows the array order: 0 is edit, anything else is delete.
                        if (which == 0) {
                            openSearch(null, id);
                            return;
                        }
                        removeSuggestion(id);
                    }).showAtAnchor(itemView);
            return true;
        });
        adapter.register(ListItem.class, binder);
        recyclerView.setAdapter(adapter);
        // Runs only after dataSource is set above and the adapter is attached.
        loadSuggestions();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.suggestions));
        // The add button calls openSearch with no id, so the group chooser opens at this button.
        titleBar.addMenuItem(new TitleBar.MenuItem2(1, 1, SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_add, ResourceIds.menu_icon_tint), getString(ResourceIds.add)),
                view -> openSearch(view, null));
    }

    /**
     * A null id means a new suggestion; otherwise id names the one to edit. The listener is set
     * before the editor starts and cleared after its first result, so each editor visit gives at
     * most one reload, and only when the result bundle holds a non-null sug_result string.
     */
    public final void openSearch(View anchor, String id) {
        // Reload the list once the editor reports a result.
        getParentFragmentManager().setFragmentResultListener("sug_result", this, (requestKey, bundle) -> {
            if (bundle.getString("sug_result", null) != null) {
                loadSuggestions();
            }
            getParentFragmentManager().clearFragmentResultListener("sug_result");
        });
        if (id == null) {
            DialogBuilder.create(requireContext())
                    .setSimpleItems(new String[]{getString(ResourceIds.primary_group), getString(ResourceIds.secondary_group)}, (parent, view, which, rowId) -> {
                        // Row 0 creates a primary (type 1) suggestion, row 1 a secondary (type 2)
                        // one.
                        int type = which == 0 ? 1 : 2;
                        FragmentUtils.startFragment(this, ShareTemplateEditorFragment.class, ShareTemplateEditorFragment.typeArgs(type), null);
                    }).showAtAnchor(anchor);
        } else {
            FragmentUtils.startFragment(this, ShareTemplateEditorFragment.class, ShareTemplateEditorFragment.idArgs(id), null);
        }
    }

    /**
     * Runs dataSource.hasThread(id) on the io scheduler and, when it completes, reloads the list;
     * a failure is only logged.
     */
    public final void removeSuggestion(String id) {
        ((SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                return Boolean.valueOf(dataSource.hasThread(id));
            }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner())))
                .subscribe(value -> {
                    loadSuggestions();
                }, value -> {
                    logging.Logger.printError((Throwable) value);
                });
    }
}
