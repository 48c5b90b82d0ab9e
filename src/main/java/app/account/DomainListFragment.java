/*
 * Shows a sorted list of hosts taken from the password service's marked ids, and lets the user
 * add, rename or delete them through dialogs. onViewCreated wires the adapter and list, then calls
 * reloadList; each dialog callback writes through addHost and then calls reloadList again, so the
 * screen always reflects the service's current ids. User-typed input passes through normalizeHost
 * before it is stored. The service reference is shared state and is set in onViewCreated, so none
 * of the other methods may run before it.
 */
package app.account;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.pass.PassService;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.galvobex.GalvoBexUtils;
import app.skin.SkinDrawables;
import app.ui2.PackageNameComparator;
import app.ui.choice.DialogBuilder;
import app.util.ToolbarTitle;

import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DomainListFragment extends ListPageFragment {

    public PassService domains;
    public MultiTypeAdapter adapter;

    @Override
    public void onViewCreated(@NonNull final View rootView, @Nullable final Bundle state) {
        super.onViewCreated(rootView, state);
        // Fetched here rather than in a field initializer, so domains stays null until the view
        // exists.
        domains = AppAccessor.getPasswordService();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starting from an empty list means the first reloadList diff reports every host as an
        // insertion.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        final ItemBinder itemBinder = new ListItemAdapter();
        // The row title is the host string itself, so it is passed to the dialog as the value
        // being edited.
        itemBinder.setOnItemClickListener((view, position, item) -> {
            final ListItem entry = (ListItem) item;
            showEditDialog(entry.getTitle());
        });
        adapter.register(ListItem.class, itemBinder);
        recyclerView.setAdapter(adapter);

        reloadList();
    }

    @Override
    public void onHeaderActionCreated(@NonNull final TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);

        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.siteListTitle);

        final Drawable icon = SkinDrawables.getDrawable(requireContext(), DrawableRes.addIcon, ResourceIds.addIconTint);
        titleBar.addMenuItem(new TitleBar.MenuItem2(0, 0, icon, getString(ResourceIds.addTitle)), (v) -> showAddDialog());
    }

    @NonNull
    public final String normalizeHost(@Nullable final String input) {

        // Null becomes "", which still flows through encodeDomain; callers then drop an empty
        // result.
        final String trimmed = (input == null) ? "" : input.trim();

        final String host = trimmed.contains("://") ? UrlHelper.INSTANCE.getAuthority(trimmed) : trimmed;

        return GalvoBexUtils.encodeDomain(host);
    }

    public final void reloadList() {

        final List<String> hosts = domains.getMarkedIds();
        // Sorts the list the service returned in place rather than a copy.
        Collections.sort(hosts, new PackageNameComparator());

        final List items = new ArrayList<>(hosts.size());
        for (String host : hosts) {
            // The row id is the host's hash, so two distinct hosts with equal hashes would share
            // an id in the diff.
            items.add(new ListItem(host.hashCode(), host));
        }

        // The diff must be computed before setItems, because it reads the adapter's current items
        // as the old list.
        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);

        // The placeholder tracks the raw host list, so an empty service shows it even after the
        // diff removes the last row.
        setPlaceholderShown(hosts.isEmpty());
    }

    public final void addHost(@Nullable final String host, final boolean value) {

        // Null or empty hosts are ignored rather than stored as a bare scheme.
        if (host == null || host.isEmpty()) return;
        // The service is keyed by a URL, so the bare host is prefixed with a scheme before the
        // call.
        domains.setMarked("https://" + host, value);
    }

    public final void showEditDialog(@NonNull final String oldHost) {

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.editTitle)
                .setCanceledOnTouchOutside(false)
                .addEditTextWithHint(oldHost, "www.example.com", 1)
                .setPositiveCallbackRes(android.R.string.ok, (v, result) -> {

                    // Guards the index below in case the dialog returns fewer edit fields than the
                    // one it was built with.
                    if (ArrayUtils.isTooShort(result.edits, 1)) return;

                    final String newHost = normalizeHost(result.edits[0]);
                    // A rename to the same normalized value, or to nothing, changes nothing and
                    // does not reload.
                    if (newHost.isEmpty() || newHost.equals(oldHost)) return;

                    // A rename applies true to the old host, the same call the delete button
                    // makes, and false to the new host, then reloads once for both.
                    addHost(oldHost, true);
                    addHost(newHost, false);
                    reloadList();
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .setNeutralButtonRes(ResourceIds.deleteLabel, (v) -> {

                    // Delete applies only the true call for the old host, leaving no new entry in
                    // its place.
                    addHost(oldHost, true);
                    reloadList();
                })
                .show();
    }

    public final void showAddDialog() {

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.addTitle)
                .setCanceledOnTouchOutside(false)
                .addEditTextWithHint("", "www.example.com", 1)
                .setPositiveCallbackRes(android.R.string.ok, (v, result) -> {

                    if (ArrayUtils.isTooShort(result.edits, 1)) return;

                    final String newHost = normalizeHost(result.edits[0]);
                    // Unlike the edit dialog there is no old value to compare against, so only an
                    // empty result is rejected.
                    if (newHost.isEmpty()) return;

                    addHost(newHost, false);
                    reloadList();
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .show();
    }
}
