/*
 * Lists the string keys held in an ItemStore, sorted with PackageNameComparator. A tap opens
 * DomainSettingsFragment for the key. A long press offers edit or delete, and the header button
 * offers an add dialog. Add and edit both normalize the typed text into a domain key through
 * UrlHelper and GalvoBexUtils. The list reloads when the detail page reports a change through bit
 * 0 of its "changed" result, and after a rename. The store is injected in onAttach, which runs
 * before onViewCreated reads it.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;
import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.settings.ui.DomainSettingsFragment;
import app.galvobex.GalvoBexUtils;
import app.skin.SkinDrawables;
import app.store2.ItemStore;
import app.ui.choice.DialogBuilder;
import app.ui2.PackageNameComparator;
import app.util.ToolbarTitle;
import ui.list.ItemDiffCallback;
import ui.list.ItemLayout;
import ui.list.ItemViewHolder;

import java.util.Collections;
import java.util.List;

public class WordListFragment extends ListPageFragment {
    /**
     * Filled by the inject call in onAttach and read in reloadItems, removeItemAt and editItemAt.
     */
    public ItemStore store;
    public MultiTypeAdapter adapter;
    /**
     * Starts as the empty list, so the first diff treats every key as an insertion; reloadItems
     * then replaces it with the sorted keys.
     */
    public List items = Collections.EMPTY_LIST;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; reloadItems hands the adapter its rows.
        this.adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ItemBinder itemBinder = new ItemCallbacks() {
            @Override
            public void onBindViewHolder(ItemViewHolder holder, Object item, int position) {
                this.bindItem(holder, (String) item, position);
            }

            @Override
            public View onCreateView(ViewGroup parent) {
                return ItemLayout.getInstance().inflate(parent);
            }

            public void bindItem(final ItemViewHolder holder, final String item, int position) {
                holder.setText(ItemLayout.textId, item);
            }
        };
        // The third argument is the row's key string, which is passed straight to openDetail.
        itemBinder.setOnItemClickListener((itemView, position, nullability) ->
        {
            openDetail((String) nullability);
        });
        // Consumes the long press after showing the edit/delete menu anchored at the row.
        itemBinder.setOnItemLongClickListener((itemView, position, nullability) -> {
            showItemMenu(position, itemView);
            return true;
        });
        adapter.register(String.class, itemBinder);
        recyclerView.setAdapter(adapter);
        reloadItems();
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerBar) {
        super.onHeaderActionCreated(headerBar);
        ToolbarTitle.bindTitleRes(headerBar, ResourceIds.resV0);
        TitleBar.MenuItem2 addItem = new TitleBar.MenuItem2(0, 0, SkinDrawables.getDrawable(requireContext(), DrawableRes.m, ResourceIds.resge), getString(ResourceIds.resO));
        headerBar.addMenuItem(addItem, view -> showAddDialog());
    }

    /**
     * The diff is computed against the old list before this.items is replaced, and setItems runs
     * before dispatchUpdatesTo so the adapter already holds the new rows when it is notified. The
     * placeholder shows when the store has no keys.
     */
    private void reloadItems() {
        List items = store.keys();
        Collections.sort(items, new PackageNameComparator());
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(this.items, items));
        this.items = items;
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
        setPlaceholderShown(items.isEmpty());
    }

    public final void showAddDialog() {
        // The dialog has one text field that starts blank and shows a hint. Input with no edit
        // fields is ignored.
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.resO).setCanceledOnTouchOutside(false).addEditTextWithHint("", "www.example.com", 1).setPositiveCallbackRes(android.R.string.ok, (dialog, result) -> {
            if (ArrayUtils.isShorterThan(result.edits, 1)) {
                return;
            }
            String value = result.edits[0].trim();
            // Input containing "://" is reduced to its authority first. The key is then passed
            // through GalvoBexUtils.encodeDomain.
            String key = GalvoBexUtils.encodeDomain(value.contains("://") ? UrlHelper.INSTANCE.getAuthority(value) : value);
            // A key that is empty after encoding is dropped without opening anything.
            if (key.isEmpty()) {
                return;
            }
            // Nothing is stored here; the list changes only if the detail page reports a change.
            addItem(key);
        }).setNegativeButtonRes(android.R.string.cancel, null).show();
    }

    /**
     * Only opens the detail page for the key; adding to the store is left to that page.
     */
    public final void addItem(String key) {
        openDetail(key);
    }

    /**
     * Removes the key from the store and from the list the adapter holds, then notifies the
     * removal. The placeholder follows the adapter's item count.
     */
    public final void removeItemAt(int position) {
        String key = (String) items.get(position);
        store.remove(key);
        items.remove(position);
        adapter.notifyItemRemoved(position);
        setPlaceholderShown(adapter.getItemCount() == 0);
    }

    public final void editItemAt(final int position) {
        // The old key is captured when the dialog opens and is shown as the field's starting text.
        final String oldKey = (String) items.get(position);
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.resE).setCanceledOnTouchOutside(false).addEditTextWithHint(oldKey, "www.example.com", 1).setPositiveCallbackRes(android.R.string.ok, (dialog, result) ->
        {
            if (ArrayUtils.isShorterThan(result.edits, 1)) {
                return;
            }
            String value = result.edits[0].trim();
            // Normalized the same way as in showAddDialog: the authority is taken first when the
            // text contains "://", then the result is encoded.
            String newKey = value.contains("://") ? UrlHelper.INSTANCE.getAuthority(value) : value;
            newKey = GalvoBexUtils.encodeDomain(newKey);
            // An empty key or one equal to the old key closes the dialog without touching the
            // store.
            if (newKey.isEmpty() || oldKey.equals(newKey)) {
                return;
            }
            // A successful rename reloads the whole list so the renamed key is sorted into place.
            // A failed rename leaves the list as it is and shows a message containing the new key.
            if (store.rename(oldKey, newKey)) {
                reloadItems();
                return;
            }
            UiUtils.showMessage(requireContext(), getString(ResourceIds.resZc, newKey));
        }).setNegativeButtonRes(android.R.string.cancel, null).show();
    }

    public final void openDetail(String key) {
        // A one-shot listener tied to this fragment. Bit 0 of "changed" triggers a reload, so a
        // value of 3 reloads and a value of 2 does not. The listener clears itself after the first
        // result.
        getParentFragmentManager().setFragmentResultListener("result", this, (requestKey, result) -> {
            if ((result.getInt("changed", 0) & 1) != 0) {
                reloadItems();
            }
            getParentFragmentManager().clearFragmentResultListener("result");
        });
        FragmentUtils.openWithArgs(this, DomainSettingsFragment.class, DomainSettingsFragment.createArguments(key));
    }

    /**
     * Entry 0 edits the row at the captured position; any other entry deletes it.
     */
    public final void showItemMenu(final int position, final View anchorView) {
        DialogBuilder.create(requireContext()).setSimpleItems(new String[]{getString(ResourceIds.resE), getString(ResourceIds.resy)}, (parent, itemView, which, id) ->
        {
            if (which == 0) {
                editItemAt(position);
                return;
            }
            removeItemAt(position);
        }).showAtAnchor(anchorView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onViewCreated, so store is set by the time reloadItems first reads it.
        AppAccessor.getAppFromContext(context).inject(this);
    }
}
