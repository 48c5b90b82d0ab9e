/*
 * Shows a list dialog where the user picks one action id from four header-separated groups and
 * hands it back to the parent. onViewCreated sets up the RecyclerView and a MultiTypeAdapter with
 * binders for SelectableItem rows and MessageException header rows, then calls populateItems,
 * which fills the list, reads the "id" and "disposable" arguments and preselects a row. Selection
 * lives in the selectedIndex field and changes only through selectItem, which keeps each item's
 * selected flag in step. In disposable mode a tap submits and closes at once; otherwise a confirm
 * menu item does it through submitAndClose.
 */
package unnamed;

import app.ui6.BundleBuilder;

import app.resources.ids.DimenRes;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util.ToolbarTitle;
import ui.ThemeDrawables;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class ItemPickerDialog extends RecyclerListFragment {

    /**
     * Key passed with the result bundle to getParentFragmentManager().y1 in submitSelection.
     */
    public static final String TAG = "v03";
    public MultiTypeAdapter adapter;
    /**
     * True when a tap should submit and close at once; then no confirm menu item is added.
     */
    public boolean disposable = false;
    /**
     * Adapter position of the selected row, or -1 before anything is selected.
     */
    public int selectedIndex = -1;
    /**
     * Set in onDialogCreated; populateItems dereferences it when not disposable, so it must be
     * assigned before that call.
     */
    public TitleBar dialog;

    /**
     * Each group is a MessageException header followed by one SelectableItem per id, in array
     * order, all starting unselected.
     */
    private void populateItems() {
        List itemsList = new ArrayList();
        itemsList.add(new SelectableItem(0, getString(ResourceIds7.defaultItemTitle), false));
        itemsList.add(new MessageException(getString(ResourceIds7.firstGroupHeader)));

        final int[] actionButtons = new int[] {
                5, 10, 11, 12, 13, 9, 16, 27,
        };
        for (int id : actionButtons) {
            itemsList.add(new SelectableItem(id, ActionResources.getTitle(requireContext(), id), false));
        }

        itemsList.add(new MessageException(getString(ResourceIds7.secondGroupHeader)));
        final int[] moreButtons = new int[] {
                7, 30, 8, 23, 28, 26, 14, 15, 24, 25, 29,
        };
        for (int id : moreButtons) {
            itemsList.add(new SelectableItem(id, ActionResources.getTitle(requireContext(), id), false));
        }

        itemsList.add(new MessageException(getString(ResourceIds7.thirdGroupHeader)));
        final int[] hiddenButtons = new int[] {
                4,
        };
        for (int id : hiddenButtons) {
            itemsList.add(new SelectableItem(id, ActionResources.getTitle(requireContext(), id), false));
        }

        itemsList.add(new MessageException(getString(ResourceIds7.fourthGroupHeader)));
        final int[] readerToolbarItems = new int[] {
                19, 1, 20, 6, 17, 18, 2, 3,
        };
        for (int id : readerToolbarItems) {
            itemsList.add(new SelectableItem(id, ActionResources.getTitle(requireContext(), id), false));
        }

        adapter.setItems(itemsList);
        adapter.notifyDataSetChanged();
        // Missing arguments fall back to id 0, which matches the default entry added first.
        final int itemId = getArguments() == null ? 0 : getArguments().getInt("id", 0);
        disposable = getArguments() != null && getArguments().getBoolean("disposable", false);

        // Preselect the entry with the passed id, else the first row
        int selectedIndex = itemsList.size();
        for (int i = 0; i < itemsList.size(); i++) {
            if (!(itemsList.get(i) instanceof SelectableItem)) continue;
            SelectableItem item = (SelectableItem) itemsList.get(i);
            if (item.getId() == itemId) {
                selectedIndex = i;
                break;
            }
        }

        // For example an id of 99, which no row has, leaves the marker at size, so row 0, the
        // default entry, is chosen.
        selectedIndex = selectedIndex >= itemsList.size() ? 0 : selectedIndex;
        this.selectedIndex = -1;
        selectItem(selectedIndex);
        recyclerView.scrollToPosition(selectedIndex);
        if (!disposable) {
            dialog.addMenuItem(new TitleBar.MenuItem2(0, 0, null, getString(ResourceIds7.confirmAction)), v -> submitAndClose());
        }
    }

    /**
     * Omits the keys for a negative selection or a false disposable flag, which populateItems then
     * reads as 0 and false.
     */
    public static Bundle createArguments(int initialSelection, boolean disposable) {
        Bundle arguments = new Bundle();
        if (initialSelection >= 0) {
            arguments.putInt("id", initialSelection);
        }
        if (disposable) {
            arguments.putBoolean("disposable", true);
        }
        return arguments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The adapter must exist before populateItems runs, since that method fills it and
        // selectItem reads its count.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemAdapter<SelectableItem> clickAdapter = new ItemAdapter<SelectableItem>(true) {
            @Override
            public void bind(RecyclerView.ViewHolder holder, Object item) {
                bindItem((BaseViewHolder) holder, (SelectableItem) item);
            }

            @Override
            public void bindItem(BaseViewHolder holder, SelectableItem item) {
                super.bindItem(holder, item);
                Context context = holder.getContext();
                Drawable iconDrawable = ActionResources.getIcon(context, item.getId());
                // A missing icon becomes a transparent placeholder so every row keeps the same
                // text indent.
                if (iconDrawable == null) {
                    iconDrawable = new ColorDrawable(0);
                } else {
                    iconDrawable = ColorUtils2.tint(iconDrawable.mutate(), ThemeDrawables.getDividerColor(context));
                }
                int dimension = context.getResources().getDimensionPixelSize(DimenRes.iconSize);
                // Bounds must be set because setCompoundDrawablesRelative draws the drawable at
                // its own bounds.
                iconDrawable.setBounds(0, 0, dimension, dimension);
                TextView textView = (TextView) holder.findView(ItemRowView.primaryText);
                textView.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 12.0F));
                textView.setCompoundDrawablesRelative(iconDrawable, null, null, null);
            }
        };

        clickAdapter.setClickListener((v, index, item) -> {
            selectItem(index);
            if (disposable) {
                submitAndClose();
            }
        });

        adapter.register(SelectableItem.class, clickAdapter);
        // Rows are bound by their class, so headers use HeaderBinder and only SelectableItem rows
        // get the click listener.
        adapter.register(MessageException.class, new HeaderBinder());

        recyclerView.setAdapter(adapter);
        populateItems();
    }

    @Override
    public void onDialogCreated(TitleBar gear) {
        super.onDialogCreated(gear);
        ToolbarTitle.bindTitle(gear, getString(ResourceIds7.pickerTitle));
        dialog = gear;
    }

    // Hands the selected item's id to the parent; false when no item is selected.
    public final boolean submitSelection() {
        // Fails for -1, for positions past adapter.getItemCount() and for header rows.
        if (selectedIndex < 0 || selectedIndex >= adapter.getItemCount()) return false;
        final Object item = adapter.getItems().get(selectedIndex);
        if (!(item instanceof SelectableItem)) return false;
        final int id = ((SelectableItem) item).getId();

        BundleBuilder b = BundleBuilder.create().putInt("id", id);
        getParentFragmentManager().setFragmentResult(TAG, b.getBundle());
        return true;
    }

    /**
     * The dialog closes only when a selection was actually delivered.
     */
    public final void submitAndClose() {
        if (submitSelection()) {
            getActivity().onBackPressed();
        }
    }

    public final void selectItem(int position) {
        // Ignores a repeat of the current position and anything outside 0 to adapter.getItemCount() - 1.
        if (selectedIndex == position || position < 0 || position >= adapter.getItemCount()) {
            return;
        }

        final int previousIndex = selectedIndex;
        // The field moves even when the target is a header row; such a selection then makes
        // submitSelection return false.
        selectedIndex = position;

        // For example moving from 2 to 5 clears the item at 2 and refreshes it with m(2), then
        // marks the item at 5 and calls m(5).
        if (previousIndex >= 0) {
            Object prevItem = adapter.getItems().get(previousIndex);
            if (prevItem instanceof SelectableItem) {
                ((SelectableItem) prevItem).setSelected(false);
                adapter.notifyItemChanged(previousIndex);
            }
        }
        final Object item = adapter.getItems().get(position);
        if (item instanceof SelectableItem) {
            ((SelectableItem) item).setSelected(true);
            adapter.notifyItemChanged(position);
        }
    }
}
