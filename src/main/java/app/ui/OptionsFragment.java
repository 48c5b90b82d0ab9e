/*
 * Presents two settings rows: a single-choice option whose summary shows the chosen entry, and a
 * switch for one bit of the extended flags. Settings are fetched once when the fragment is
 * constructed, and the rows are built from their current values. Each row type has its own
 * adapter, which passes clicks by id to a handler. The handler updates the stored setting, updates
 * the row, then refreshes the row in place.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.ColorAttrs;
import app.resources.ids.ResourceIds;
import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.util.ToolbarTitle;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends ListPageFragment {
    public final WebViewSettings settings;
    public MultiTypeAdapter adapter;

    public OptionsFragment() {
        // Taken at construction, so the fragment keeps the same settings object for its whole
        // lifetime.
        settings = AppAccessor.getPreferences();
    }

    /**
     * Only id 1, the extended-flag switch, is handled here; any other id is ignored.
     */
    private void onSwitchToggled(View view, int position, CheckableItem item) {
        if (item.getId() == 1) {
            item.setChecked2(!item.isChecked2());
            // This is a read-modify-write: the flags object is fetched, one field is changed, and
            // the whole object is written back through setExtendedFlags so the change is stored.
            ExtendedFlags extendedFlags = settings.getExtendedFlags();
            extendedFlags.setFlag512(item.isChecked2());
            settings.setExtendedFlags(extendedFlags);
            adapter.notifyItemChanged(position);
        }
    }

    private void showChoiceDialog(View view, int position, ListItem item) {
        // Only id 2 opens the dialog, and the stored index preselects the current entry.
        if (item.getId() == 2) {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.choice_title)
                    .setSingleChoiceItemsRes(ColorAttrs.choice_entries, settings.getChoiceIndex(), (parent, v, which, id) -> {
                        settings.setChoiceIndex(which);
                        // The summary is looked up from the same array at the chosen index, so the
                        // row text matches the entry picked in the dialog.
                        item.setSummary(ColorUtils.getArrayItem(requireContext(), ColorAttrs.choice_entries, which));
                        adapter.notifyItemChanged(position);
                        // A hint is shown for any choice other than index 0.
                        if (which != 0) {
                            UiUtils.showMessageRes(requireContext(), ResourceIds.choice_changed_hint);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List items = new ArrayList<>();
        items.add(new ListItem(2, getString(ResourceIds.choice_title), ColorUtils.getArrayItem(requireContext(), ColorAttrs.choice_entries, settings.getChoiceIndex())));
        items.add(new CheckableItem(1, getString(ResourceIds.extended_flag), getString(ResourceIds.extended_flag_summary), settings.getExtendedFlags().isFlag512()));

        adapter = new MultiTypeAdapter(items);
        adapter.register(ListItem.class, new ListItemAdapter((v, position, item) -> {
            showChoiceDialog(v, position, (ListItem) item);
        }));

        adapter.register(CheckableItem.class, new CheckableItemAdapter((v, position, item) -> {
            onSwitchToggled(v, position, (CheckableItem) item);
        }));

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no animator, refreshed rows update without animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.options);
    }
}
