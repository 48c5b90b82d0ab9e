/*
 * Shows a single-choice list of actions grouped under section headers and preselects the id passed
 * in the arguments. It then posts the chosen id to the parent fragment manager under RESULT_KEY.
 * onViewCreated registers the row binders and calls loadIcons, which builds the rows and reads the
 * arguments. selectPosition keeps exactly one CheckItem checked and records its row in
 * selectedIndex, and sendSelection and confirmSelection read that row. In disposable mode a tap
 * confirms at once; otherwise a Done toolbar item confirms, which needs toolbar to have been set
 * by onHeaderActionCreated.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.ui6.BundleBuilder;
import app.fragment.ListPageFragment;
import app.list.CheckItem;
import app.list.CheckItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.resources.ids.ResourceIds;
import app.util.ToolbarTitle;

public class IconPickerFragment extends ListPageFragment {

    /**
     * Key under which sendSelection posts its result; the result bundle carries the chosen id
     * under "id".
     */
    public static final String RESULT_KEY = "hb.l6";

    public TitleBar toolbar;
    public MultiTypeAdapter adapter;
    /**
     * When true, a tap on a row confirms at once instead of waiting for the Done item; loadIcons
     * reads it from the arguments.
     */
    public boolean disposable = false;
    /**
     * Adapter position of the checked row, or -1 when none is checked; only selectPosition moves
     * it.
     */
    public int selectedIndex = -1;


    /**
     * Builds the flat row list: a "none" choice with id 0, then four headers, each followed by
     * CheckItems for its id array in the order listed, and finally maps the requested id to a row.
     */
    private void loadIcons() {
        List<Object> items = new ArrayList<>();
        items.add(new CheckItem(0, getString(ResourceIds.action_none), false));
        items.add(new HeaderItem(getString(ResourceIds.title_move)));
        int[] moveIds = {5, 10, 11, 12, 13, 9, 16, 27};
        for (int id : moveIds) {
            String text = ActionResources.getActionTitle(requireContext(), id);
            CheckItem item = new CheckItem(id, text, false);
            items.add(item);
        }
        items.add(new HeaderItem(getString(ResourceIds.title_zoom)));
        int[] zoomIds = {7, 30, 8, 23, 28, 26, 14, 15, 24, 25, 29};
        for (int id : zoomIds) {
            String text = ActionResources.getActionTitle(requireContext(), id);
            CheckItem item = new CheckItem(id, text, false);
            items.add(item);
        }
        items.add(new HeaderItem(getString(ResourceIds.action_stop)));
        int[] stopIds = {4};
        for (int id : stopIds) {
            String text = ActionResources.getActionTitle(requireContext(), id);
            CheckItem item = new CheckItem(id, text, false);
            items.add(item);
        }
        items.add(new HeaderItem(getString(ResourceIds.tab)));
        int[] tabIds = {19, 1, 20, 6, 18, 17, 2, 3};
        for (int id : tabIds) {
            String text = ActionResources.getActionTitle(requireContext(), id);
            CheckItem item = new CheckItem(id, text, false);
            items.add(item);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        final Bundle args = getArguments();
        // Missing arguments or a missing "id" fall back to 0, which matches the first row, the
        // "none" choice.
        int selectedId = args == null ? 0 : args.getInt("id", 0);
        disposable = args != null && args.getBoolean("disposable", false);
        // position starts at 0, so an id not in the list selects the "none" row. The scan skips
        // headers and stops at the first match. Example: id 12 sits at row 5 (0 none, 1 header, 2
        // id 5, 3 id 10, 4 id 11, 5 id 12).
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (!(object instanceof CheckItem)) {
                continue;
            }
            CheckItem item = (CheckItem) object;
            if (item.getId() == selectedId) {
                position = i;
                break;
            }
        }
        // The list is new, so a selection left from an earlier view marks none of its rows.
        selectedIndex = -1;
        selectPosition(position);
        recyclerView.scrollToPosition(position);
        // Only a non-disposable picker gets the Done action, since a disposable one confirms on
        // tap; this uses the toolbar assigned in onHeaderActionCreated.
        if (!disposable) {
            TitleBar.MenuItem2 item = new TitleBar.MenuItem2(
                    0,
                    0,
                    null,
                    getString(ResourceIds.action_done)
            );
            toolbar.addMenuItem(item, (v1) -> confirmSelection());
        }
    }

    /**
     * A negative id is left out, so loadIcons then falls back to 0, and disposable is stored only
     * when true.
     */
    public static Bundle createArgs(int id, boolean disposable) {
        Bundle args = new Bundle();
        if (id >= 0) {
            args.putInt("id", id);
        }
        if (disposable) {
            args.putBoolean("disposable", true);
        }
        return args;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; loadIcons supplies the rows once both binders are registered.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder checkItemViewBinder = new CheckItemAdapter();
        // Each tap moves the check mark, and in disposable mode it also posts the result and
        // leaves.
        checkItemViewBinder.setOnItemClickListener((itemView, position, item) -> {
            selectPosition(position);
            if (disposable) {
                confirmSelection();
            }
        });
        adapter.register(CheckItem.class, checkItemViewBinder);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        recyclerView.setAdapter(adapter);

        loadIcons();
    }


    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.title_icon_picker));
        toolbar = titleBar;
    }

    /**
     * Returns false without posting when no valid row is selected, for example selectedIndex -1 or
     * a position that holds a header.
     */
    public final boolean sendSelection() {
        if (selectedIndex < 0 || selectedIndex >= adapter.getItemCount()) {
            return false;
        }
        Object object = adapter.getItems().get(selectedIndex);
        if (!(object instanceof CheckItem)) {
            return false;
        }
        CheckItem data = (CheckItem) object;
        int id = data.getId();
        Bundle result = BundleBuilder.create()
                .putInt("id", id)
                .getBundle();
        // 发送结果
        getParentFragmentManager().setFragmentResult(RESULT_KEY, result);
        return true;
    }

    /**
     * Leaves through the activity back action only after a result was posted, so a failed send
     * keeps the picker open.
     */
    public final void confirmSelection() {
        if (sendSelection()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Unchecks the row at the previous selectedIndex, checks the new row, and refreshes only those
     * two rows. Repeating the current position or passing one outside the adapter does nothing.
     */
    public final void selectPosition(int position) {
        if (selectedIndex == position) {
            return;
        }
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        final int lastIndex = selectedIndex;
        // 恢复之前的。
        selectedIndex = position;
        if (lastIndex >= 0) {
            Object object = adapter.getItems().get(lastIndex);
            if (object instanceof CheckItem) {
                CheckItem data = (CheckItem) object;
                data.setChecked(false);
                adapter.notifyItemChanged(lastIndex);
            }
        }

        // Only CheckItems carry a checked flag, so a header position still becomes selectedIndex
        // but shows no mark.
        Object object = adapter.getItems().get(position);
        if (object instanceof CheckItem) {
            CheckItem data = (CheckItem) object;
            data.setChecked(true);
            adapter.notifyItemChanged(position);
        }
    }
}
