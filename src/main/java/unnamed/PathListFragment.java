/*
 * Shows the entries that PathUtils.listEntries returns for a path as text rows, and tapping a row
 * shows that entry in a message. buildSearchIndex takes the path and the toolbar title from the
 * arguments. onViewCreated builds the list, lists the entries on the io scheduler and delivers
 * them on the main scheduler.
 */
package unnamed;

import logging.Logger;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class PathListFragment extends RecyclerListFragment {
    public List items;

    public MultiTypeAdapter adapter;

    /**
     * Assigned only in buildSearchIndex, so the listing in onViewCreated uses whatever value the
     * field holds by then.
     */
    public String path;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        items = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the items list that the subscriber later clears and refills in
        // place before notifying it.
        adapter = new MultiTypeAdapter(items);

        var binder = new ViewHolderAdapter<String>() {
            @Override
            public View createView(ViewGroup parent) {
                return ViewFactory.textItem().create(parent);
            }

            @Override
            public void bindString(BaseViewHolder holder, String path, int position) {
                holder.setText(ViewFactory.textViewId, path);
            }
        };
        binder.setClickListener((view1, id, item) -> {
            String path = (String) item;
            MessageUtils.showMessage(requireContext(), ResourceIds7.DEFAULT_TITLE, path);
        });
        adapter.register(String.class, binder);

        recyclerView.setAdapter(adapter);

        ((SubscribeProxy) AsyncRunner.just(path)
                .map(given -> PathUtils.listEntries((String) given))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(given -> {
                    // Each result replaces all rows, and an empty result also turns on the empty
                    // state; errors are only logged, which leaves the rows as they were.
                    List files = (List) given;
                    items.clear();
                    items.addAll(files);
                    adapter.notifyItemsChanged();
                    Logger.debug("count: %d", files.size());
                    setEmptyState(files.isEmpty());
                }, given -> Logger.error((Throwable) given));
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);

        String title = getString(ResourceIds7.DEFAULT_TITLE);
        var bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("path")) {
                path = bundle.getString("path");
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
        }
        ToolbarTitle.bindTitle(toolbar, title);
    }

    /**
     * path is always put, even when null; an empty or null title is left out, so buildSearchIndex
     * keeps the default title.
     */
    public static Bundle createArgs(String path, String title) {
        var args = new Bundle();
        args.putString("path", path);
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title);
        }
        return args;
    }
}
