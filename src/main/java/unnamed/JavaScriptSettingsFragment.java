/*
 * Shows a settings list with a global switch, an add-site row and two per-site sections, all built
 * from the view model's enabled flag and snapshot. Each LiveData change rebuilds the whole item
 * list and diffs it against the adapter's current list. Tapping a site opens a choice dialog and
 * the add row opens a text dialog. Both dialogs write through setItemFlag or removeItem on the
 * view model.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import com.valmeno.support.widget.TitleBar;

public class JavaScriptSettingsFragment extends RecyclerListFragment {
    public ContentFilterViewModel viewModel;
    public ItemAdapter adapter;

    private void showAddSiteDialog() {
        // Read once when the dialog opens; the new site is stored with the opposite flag, which
        // makes it an exception to the current global setting.
        final boolean enabled = viewModel.isGlobalEnabled();
        final JavaScriptSettingsFragment that =this;
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.addSite)
                .setMessage(enabled ? this.getString(ResourceIds7.addSiteMessageEnabled) : this.getString(ResourceIds7.addSiteMessageDisabled))
                .addEditTextHint("", "www.example.com", InputType.TYPE_CLASS_TEXT)
                .setCheckButtonRes(android.R.string.ok, (view, result) -> {
                    String url = result.inputs[0];
                    // The input is decoded before storage, and showSiteDialog encodes it again for
                    // its title.
                    url = ParseUtils.decode(url);
                    that.viewModel.setItemFlag(url,!enabled);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private List buildItems(boolean enabled, BookmarkSnapshot snapshot) {
        ArrayList items = new ArrayList();
        // Ids 1 and 2 match the entries that getSearchEntries registers for the switch and
        // add-site rows.
        items.add(new CheckableItem(1, this.getString(ResourceIds7.screenTitle), this.getString(enabled ? ResourceIds7.summaryEnabled : ResourceIds7.allowedListTitle), enabled));
        items.add(new SettingItem2(2, ResourceIds10.addSiteIcon, ResourceIds7.addSiteSummary, this.getString(ResourceIds7.addSite)));
        if (snapshot != null) {
            Iterator iterator;
            // A section header is added only when its list is non-null and non-empty, so an empty
            // section shows no header.
            if (snapshot.getAllowed() != null && !snapshot.getAllowed().isEmpty()) {
                items.add(new SectionHeaderItem2(this.getString(ResourceIds7.allowedListTitle)));
                iterator = snapshot.getAllowed().iterator();

                while(iterator.hasNext()) {
                    String site = (String)iterator.next();
                    items.add(new PresetItem(site));
                }
            }

            if (snapshot.getBlocked() != null && !snapshot.getBlocked().isEmpty()) {
                items.add(new SectionHeaderItem2(this.getString(enabled ? ResourceIds7.blockedListTitleEnabled : ResourceIds7.blockedListTitleDisabled)));
                iterator = snapshot.getBlocked().iterator();

                while(iterator.hasNext()) {
                    String site = (String)iterator.next();
                    items.add(new PresetItem(site));
                }
            }
        }

        return items;
    }

    private void showSiteDialog(final String preset) {
        // Null or empty names open no dialog.
        if (preset == null || preset.isEmpty()) {
            return;
        }
        DialogBuilder.create(this.requireContext())
                .setTitle(ParseUtils.encode(preset))
                .setItemsChecked(new String[]{this.getString(ResourceIds7.optionEnabled), this.getString(ResourceIds7.optionDisabled)}, !viewModel.isItemEnabled(preset)?1:0, (view, position, id) -> {
                    viewModel.setItemFlag(preset,position==0);
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds7.delete, view -> {
                    viewModel.removeItem(preset);
                })
                .show();
    }

    public static List getSearchEntries(Context ctx) {
        // Three title strings go to the index builder along with the class, and each addEntry ties
        // a row id from buildItems to a string.
        int[] strRes = new int[]{ResourceIds7.breadcrumbRoot, ResourceIds7.breadcrumbParent, ResourceIds7.screenTitle};
        SearchIndexBuilder indexBuilder = new SearchIndexBuilder(ctx, JavaScriptSettingsFragment.class, strRes);
        indexBuilder.addEntry(1, ResourceIds7.screenTitle);
        indexBuilder.addEntry(2, ResourceIds7.addSite);
        return indexBuilder.build();
    }

    private void observeViewModel() {
        viewModel.getEnabledLiveData().observe(this.getViewLifecycleOwner(), enabled -> {
            // Either observer rebuilds with the latest value of the other source, so the list
            // reflects both.
            updateItems(buildItems((Boolean)enabled, viewModel.getSnapshot()));
        });
        viewModel.getSnapshotLiveData().observe(this.getViewLifecycleOwner(), snapshot -> {
            updateItems(buildItems(viewModel.isGlobalEnabled(), (BookmarkSnapshot)snapshot));
        });
    }

    private void updateItems(List items) {
        // The diff must be computed against the adapter's old list before submitList replaces it.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        adapter.submitList(items);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ItemAdapter(Collections.EMPTY_LIST);
        // Binders for all four item classes are registered before the adapter is attached.
        adapter.register(PresetItem.class, new ImageAdapter(preset ->{
            showSiteDialog((String)preset);
        }));

        adapter.register(SettingItem2.class, new SettingItemBinder((itemView, position, item) -> {
            showAddSiteDialog();
        }));

        adapter.register(SectionHeaderItem2.class, new HeaderBinder());
        ClickableAdapter toggleBinder = new ToggleItemAdapter();
        toggleBinder.setClickListener((itemView, position, item) -> {
            // Requests the inverse of the row's currently shown state.
            viewModel.setGlobalEnabled(!((CheckableItem)item).isChecked());
        });
        adapter.register(CheckableItem.class, toggleBinder);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are attached again on each onViewCreated.
        this.observeViewModel();
        viewModel.rebuildFilter();
    }

    @Override
    public void onBuildHeader(TitleBar bar) {
        super.onBuildHeader(bar);
        ToolbarSetup.setTitle(bar, this.getString(ResourceIds7.screenTitle));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate so that it exists before onViewCreated and the dialogs use it.
        viewModel = (new ViewModelProvider(this, AppServices.getViewModelFactory())).get(ContentFilterViewModel.class);
    }
}
