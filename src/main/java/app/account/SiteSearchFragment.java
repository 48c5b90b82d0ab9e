/*
 * Shows passes from the PassService set up in onViewCreated as a list grouped under one header per
 * name, and lets the user filter that list with a search field. onViewCreated wires the views and
 * the adapter, subscribes to text changes and calls loadHosts. Both loadHosts and search read the
 * service on the io scheduler, then on the main thread run the results through groupByHost and
 * updateList and toggle the empty view. The loaded flag lets scrollToHost act only on the first
 * non-empty full load, when it jumps to the header for the "name" argument. Hiding the search
 * field clears its text, which through the debounced subscription leads back to loadHosts.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks2.UrlHelper;

import com.valmeno.support.utils.ViewUtils;

import app.ui2.BaseDialogFragment;
import app.ui2.PackageNameComparator;

import app.scheduler.AppSchedulers;

import app.rx.android.MainThreadSchedulers;

import app.di.AppAccessor;

import app.ui6.ViewDebouncedClickListener;

import app.pass.Pass;
import app.pass.PassService;

import app.list.HeaderItem;
import app.list.HeaderItemAdapter;

import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.util.BuildConfig;
import app.util.ViewStyles;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;
import reactive.TextChangeObservable;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import logging.Logger;

import ui.TextViewUtils;

import passlist.FaviconItemAdapter;
import app.list.ItemDiffCallback;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Dialog listing passes under one header per name, with an inline search box. Clicking a pass
 * hands its id to getParentFragmentManager().setFragmentResult under the key "passresult" and then calls dismiss().
 */
public class SiteSearchFragment extends BaseDialogFragment {

    /**
     * Set in onViewCreated before any load starts, and read on the io scheduler by loadHosts and
     * search.
     */
    public PassService dataSource;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public TextView titleView;
    public ImageView searchToggle;
    public EditText searchInput;
    /**
     * Starts with an empty list and gets new items only in updateList; scrollToHost searches these
     * items for its target header.
     */
    public MultiTypeAdapter adapter;
    /**
     * False until the first full load is delivered, so scrollToHost cannot move the list again on
     * later reloads, such as after the search field is cleared.
     */
    public boolean loaded = false;

    /**
     * The name argument goes into the title and is the header that scrollToHost tries to bring
     * into view; a null or empty name gives the plain title and no scroll.
     */
    public static SiteSearchFragment newInstance(String name) {
        Bundle args = new Bundle();
        SiteSearchFragment fragment = new SiteSearchFragment();
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        dataSource = AppAccessor.getContentBlocker();
        searchInput = root.findViewById(IdRes.searchInput);
        searchToggle = root.findViewById(IdRes.searchToggle);
        searchToggle.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.searchIcon, ResourceIds.searchIconKey));
        searchToggle.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Switches between the title and the search field; setSearchVisible also swaps the
                // icon and the keyboard.
                setSearchVisible(!isSearchVisible());
            }
        });
        titleView = root.findViewById(IdRes.titleView);
        String name = getArguments() == null ? null : getArguments().getString("name");
        titleView.setText((name == null || name.isEmpty()) ? getString(ResourceIds.emptyTitle) : getString(ResourceIds.titleFormat, name));
        TextViewUtils.applyDefaultTypeface(titleView);
        emptyView = root.findViewById(IdRes.emptyView);
        ViewStyles.setEmptyPlaceholder(emptyView);
        TextViewUtils.applyDefaultTypeface(emptyView);
        recyclerView = root.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverScrollGlow(recyclerView);
        // Headers and passes share one adapter, each type with its own binder; the click listener
        // is set only on the binder registered for Pass, so the cast below matches the items it
        // binds.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        ItemBinder itemProvider = new FaviconItemAdapter();
        itemProvider.setOnItemClickListener((view, position, item) -> {
            Bundle result = new Bundle();
            Pass pass = (Pass) item;
            result.putString("id", pass.getId());
            getParentFragmentManager().setFragmentResult("passresult", result);
            dismiss();
        });
        adapter.register(Pass.class, itemProvider);
        recyclerView.setAdapter(adapter);
        // skip(1) drops the emission for the initial text, so opening the dialog does not start a
        // search. debounce waits 100 ms after the last change. Results arrive on the main thread
        // and are bound to getViewLifecycleOwner().
        TextChangeObservable.textChanges(searchInput).skip(1L).debounce(100L, TimeUnit.MILLISECONDS).observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(text -> {
                    this.search(text.toString());
                }, Logger::error);
        // Initial full load, which runs while loaded is still false so its first result can
        // trigger scrollToHost.
        loadHosts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.siteSearch, container, false);
    }

    private void loadHosts() {
        Single.fromCallable(() -> dataSource.listAll())
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(passes -> {
                    // updateList has to run before scrollToHost, because scrollToHost searches the
                    // adapter's items for the target header; errors are only logged and leave the
                    // current list as it is.
                    updateList(groupByHost(passes));
                    if (!loaded && !passes.isEmpty()) {
                        scrollToHost();
                    }
                    showEmptyState(passes.isEmpty());
                    // Set after the scroll, so the first call still passes the loaded check inside
                    // scrollToHost.
                    loaded = true;
                }, Logger::error);
    }

    /**
     * Sorts the passes and puts a HeaderItem before each run of equal names; for example, sorted
     * names a, a, b give Header(a), pass, pass, Header(b), pass. An empty input returns an
     * immutable empty list.
     */
    public final List groupByHost(List<Pass> entries) {
        if (entries.isEmpty()) {
            return Collections.emptyList();
        }
        PackageNameComparator packageNameComparator = new PackageNameComparator();
        // Sorts the given list in place, so the caller's list is reordered too.
        Collections.sort(entries, (a, b) -> packageNameComparator.comparePackageNames(a.getName(), b.getName()));
        List items = new ArrayList();
        String lastHost = null;
        for (Pass s : entries) {
            // lastHost starts as null, so the first pass always opens a header; equal names share
            // one header only if the sort puts them next to each other.
            if (!s.getName().equals(lastHost)) {
                lastHost = s.getName();
                items.add(new HeaderItem(lastHost));
            }
            items.add(s);
        }
        return items;
    }

    /**
     * A null or empty query, including the "" set when the search field is hidden, reloads the
     * full grouped list instead of searching; once loaded is true, that reload does not scroll.
     */
    public final void search(String query) {
        if (query == null || query.isEmpty()) {
            loadHosts(); // reload groups
            return;
        }
        // Non-empty queries go to dataSource.search on the io scheduler; the results get the same
        // grouping and empty state, but loaded is left unchanged.
        Single.fromCallable(() -> dataSource.search(query))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(entries -> {
                    updateList(groupByHost(entries));
                    showEmptyState(entries.isEmpty());
                }, Logger::error);
    }

    /**
     * When the list goes from empty to non-empty or back, the whole adapter is refreshed.
     * Otherwise DiffUtil compares the old and new items through ItemDiffCallback so only changed
     * rows update. The diff is computed before setItems because it needs the old list.
     */
    public final void updateList(List items) {
        if (items.isEmpty() != adapter.getItems().isEmpty()) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            return;
        }
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    /** Scrolls to the header matching the "name" argument, falling back to its registrable domain. */
    public final void scrollToHost() {
        if (loaded) {
            return;
        }
        // The first search needs an exact, case-sensitive match between a header title and the
        // argument.
        Bundle args = getArguments();
        String name = args == null ? null : args.getString("name", null);
        if (name == null || name.isEmpty()) {
            return;
        }
        List items = adapter.getItems();
        int targetPosition = -1;
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            Object item = items.get(i);
            if (item instanceof HeaderItem && name.equals(((HeaderItem) item).getTitle())) {
                targetPosition = i;
                break;
            }
        }
        if (targetPosition < 0) {
            String domain = UrlHelper.INSTANCE.getRegistrableDomain("https://" + name);
            if (domain.equals(name)) {
                return;
            }
            int count = items.size();
            int i2 = 0;
            while (true) {
                if (i2 >= count) {
                    break;
                }
                Object item2 = items.get(i2);
                if ((item2 instanceof HeaderItem) && ((HeaderItem) item2).getTitle().contains(domain)) {
                    targetPosition = i2;
                    break;
                }
                i2++;
            }
        }
        // -1 means neither search found a header, so the list stays where it is.
        if (targetPosition >= 0) {
            recyclerView.scrollToPosition(targetPosition);
        }
    }

    /**
     * Shows either the placeholder or the list, never both.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each side is the smaller of 4/5 of getMinScreenSize and a dp cap. Example: with 1000 px
        // from getMinScreenSize, and 900 px and 1200 px for 450 dp and 600 dp, the width and the
        // height are both 800 px.
        int width = Math.min((ViewUtils.getMinScreenSize(requireContext()) * 4) / 5, ViewUtils.dpToPx(requireContext(), 450.0f));
        int height = Math.min((ViewUtils.getMinScreenSize(requireContext()) * 4) / 5, ViewUtils.dpToPx(requireContext(), 600.0f));
        // The size is applied only when the dialog and its window exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * The search field's visibility alone holds the toggle state.
     */
    public final boolean isSearchVisible() {
        return searchInput.getVisibility() == View.VISIBLE;
    }

    public final void setSearchVisible(boolean visible) {
        if (visible) {
            // The title ends as INVISIBLE rather than GONE, so it still takes up layout space
            // while the field is shown.
            ViewCompat.animate(titleView).alpha(0.0f).setDuration(100L).withEndAction(() -> {
                titleView.setVisibility(View.INVISIBLE);
            }).start();
            // Alpha is reset to 0 before the field is made visible, so it fades in rather than
            // appearing at full opacity.
            searchInput.setAlpha(0.0f);
            searchInput.setVisibility(View.VISIBLE);
            ViewCompat.animate(searchInput).alpha(1.0f).setDuration(100L).start();
            ViewUtils.fadeInView(searchToggle, true);
            searchToggle.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.closeIcon, ResourceIds.closeIconKey));
            searchToggle.setContentDescription(getString(android.R.string.cancel));
            BuildConfig.showKeyboard(searchInput);
        } else {
            // Clearing the text emits a change that, after the 100 ms debounce, calls search with
            // an empty string and so reloads the full list.
            searchInput.setText("");
            BuildConfig.hideKeyboard(searchInput);
            // Made visible before its alpha animates back to 1, so the fade can be seen.
            titleView.setVisibility(View.VISIBLE);
            ViewCompat.animate(titleView).alpha(1.0f).setDuration(100L).start();
            // The field becomes GONE only once its fade-out has finished.
            ViewCompat.animate(searchInput).alpha(0.0f).setDuration(100L).withEndAction(() -> {
                searchInput.setVisibility(View.GONE);
            }).start();
            ViewUtils.fadeInView(searchToggle, true);
            searchToggle.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.searchIcon, ResourceIds.searchIconKey));
            searchToggle.setContentDescription(getString(ResourceIds.searchDescription));
        }
    }
}
