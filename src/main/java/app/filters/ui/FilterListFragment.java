/*
 * Shows each line of a text file as a row in a list, with the file path and an optional title
 * taken from the fragment arguments. onHeaderActionCreated reads the arguments into path and sets
 * the toolbar title. onViewCreated then reads the file on the io scheduler and fills the items
 * list that backs the adapter. Tapping a row shows that line in an alert titled with the rules
 * label, and an empty file shows the placeholder.
 */
package app.filters.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;
import app.fragment.ListPageFragment;
import app.lifecycle.LifecycleProvider;
import logging.Logger;
import app.resources.ids.ResourceIds;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import ui.list.ItemLayout;
import ui.list.ItemViewHolder;
import app.util.FileUtils;
import app.util.ToolbarTitle;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FilterListFragment extends ListPageFragment {
    public String path;
    public List items;
    public MultiTypeAdapter adapter;

    public static Bundle createArgs(String path, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        // An empty or null title is left out, so onHeaderActionCreated keeps the default rules
        // title.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        return bundle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        items = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds this same list, so clearing and refilling items below changes what it
        // shows once notifyDataSetChanged runs.
        adapter = new MultiTypeAdapter(items);
        ItemBinder<String, ?> binder = new ItemCallbacks<String>() {
            @Override
            public void bind(ItemViewHolder holder, String value, int position) {
                bindText(holder, value, position);
            }

            public void bindText(ItemViewHolder holder, String value, int position) {
                holder.setText(ItemLayout.textId, value);
            }

            @Override
            public View createView(ViewGroup parent) {
                return ItemLayout.builder()
                        .inflate(parent);
            }
        };
        binder.setOnItemClick((itemView, position, item) -> UiUtils.showAlertResTitle(requireContext(), ResourceIds.rules, (String) item));
        adapter.register(String.class, binder);
        recyclerView.setAdapter(adapter);

        // path is set in onHeaderActionCreated, so that call must already have run; Single.just
        // rejects a null value.
        Single.just(path)
                .map((path) -> FileUtils.readLinesFromPath(path))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(lines -> {
                    items.clear();
                    items.addAll(lines);
                    adapter.notifyDataSetChanged();
                    Logger.debug("count: %d", lines.size());
                    // The placeholder is shown only when the file yields no lines and is hidden
                    // otherwise.
                    setPlaceholderShown(lines.isEmpty());
                }, Logger::logError);
    }

    @Override
    public void onHeaderActionCreated(TitleBar header) {
        super.onHeaderActionCreated(header);
        String title = getString(ResourceIds.rules);
        Bundle args = getArguments();
        if (args != null) {
            // A missing "path" key leaves path unset, and a missing "title" key keeps the rules
            // label.
            if (args.containsKey("path")) {
                path = args.getString("path");
            }
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
        }
        ToolbarTitle.bindTitle(header, title);
    }
}
