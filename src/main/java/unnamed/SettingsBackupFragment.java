/*
 * Settings page for the records kept by DataManager, with a switch that stores an enabled flag,
 * links to a list page and a help page, and CSV import and export. Both services are fetched in
 * onViewCreated, so no handler may run before it. Export goes from confirmExport to the
 * confirmation callback, then to csvExporter choosing a file, then to writeExportFile on an I/O
 * thread. Import goes from pickImportFile to filePicker and then to readImportFile. Results come
 * back on the main thread and are shown as messages.
 */
package unnamed;

import logging.Logger;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsBackupFragment extends RecyclerListFragment {
    /**
     * Source of the exported rows and target of imported ones; it is assigned in onViewCreated, so
     * it is null until the view exists.
     */
    public DataManager dataManager;
    /**
     * Holds the Preference whose enabled flag backs toggle row 1; it is read when the list is
     * built and written back on each toggle.
     */
    public LayoutSettings preferenceStore;
    public MultiTypeAdapter adapter;
    /**
     * Receives the title, message and ExportConfirmCallback in confirmExport; the export continues
     * only through that callback's onSuccess.
     */
    public final ResultCallback3 dialogHelper = new BiometricAuthHelper(this);
    /**
     * Created with the text/csv type; ExportConfirmCallback calls download on it with the built
     * file name.
     */
    public final FileDownloader csvExporter = new FileDownloader(this, "text/csv");
    public final FilePickerLauncher filePicker = new FilePickerLauncher(this);

    /**
     * Row ids tie each row to its click handler: 1 toggle, 2 list, 5 help, 3 import, 4 export. The
     * order here is the display order, so help sits before import.
     */
    private List buildSettingItems() {
        List items = new ArrayList<>();
        items.add(new CheckableItem(1, getString(ResourceIds7.toggleTitle), preferenceStore.getPreference().isEnabled()));
        items.add(new ActionItem3(2, getString(ResourceIds7.listTitle)));
        items.add(new ActionItem3(5, getString(ResourceIds7.helpTitle)));
        items.add(new ActionItem3(3, getString(ResourceIds7.importTitle), getString(ResourceIds7.importSummary)));
        items.add(new ActionItem3(4, getString(ResourceIds7.exportTitle), getString(ResourceIds7.exportSummary)));
        return items;
    }

    /**
     * Uses the same id-to-title pairs as buildSettingItems; when a row is added or changed, both
     * lists must be kept in step.
     */
    public static List buildSearchEntries(Context context) {
        int[] stringResIds = new int[]{ResourceIds7.parentSectionTitle, ResourceIds7.pageTitle};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, SettingsBackupFragment.class, stringResIds);
        builder.add(1, ResourceIds7.toggleTitle);
        builder.add(2, ResourceIds7.listTitle);
        builder.add(5, ResourceIds7.helpTitle);
        builder.add(3, ResourceIds7.importTitle);
        builder.add(4, ResourceIds7.exportTitle);
        return builder.build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched here rather than at construction, so the click handlers and the export and
        // import paths all depend on the view having been created.
        this.dataManager = AppServices.getDataManager();
        this.preferenceStore = AppServices.getLayoutSettings();
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Starts empty so that updateList at the end can fill it through a diff; the first rows
        // then arrive as inserts, which the item animator shows.
        this.adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);

        // Bind ActionItem3 rows
        ClickableAdapter actionAdapter = new FaviconAdapter();
        actionAdapter.setClickListener((itemView, position, item) -> {
            ActionItem3 actionItem3 = (ActionItem3) item;
            // Dispatches by row id; an unknown id does nothing.
            int id = actionItem3.getId();
            if (id == 2) FragmentUtils.open(this, SearchListFragment.class);
            else if (id == 5) FragmentUtils.open(this, HelpFragment.class);
            else if (id == 4) confirmExport();
            else if (id == 3) pickImportFile();
        });
        this.adapter.register(ActionItem3.class, actionAdapter);

        // Bind CheckableItem (toggle items)
        ClickableAdapter checkableAdapter = new ToggleItemAdapter();
        checkableAdapter.setClickListener((itemView, position, item) -> {
            CheckableItem checkable = (CheckableItem) item;
            if (checkable.getId() == 1) {
                // The new state is the inverse of the row's shown state. The stored Preference is
                // fetched, changed and saved back before the row is updated, so the screen follows
                // the saved value.
                boolean checked = !checkable.isChecked();
                Preference pref = this.preferenceStore.getPreference();
                pref.setEnabled(checked);
                this.preferenceStore.setPreference(pref);
                checkable.setChecked(checked);
                this.adapter.notifyItemChanged(position);
            }
        });
        this.adapter.register(CheckableItem.class, checkableAdapter);

        this.recyclerView.setAdapter(this.adapter);
        SettingsSearchLocator.attach(this, this.recyclerView);
        updateList(buildSettingItems());
    }

    @Override
    public void addSearchItems(TitleBar settingsToolbar) {
        ToolbarTitle.bindTitle(settingsToolbar, getString(ResourceIds7.pageTitle));
    }

    public final void confirmExport() {
        // An empty store stops here with a failure message, so no confirmation or file chooser
        // appears.
        if (this.dataManager.isEmpty()) {
            MessageUtils.show(requireContext(), ResourceIds7.nothingToExport, ResourceIds10.failureIcon);
            return;
        }
        this.dialogHelper.onResult(getString(ResourceIds7.exportTitle), getString(ResourceIds7.exportConfirmMessage), new ExportConfirmCallback(this, requireContext()));
    }

    public final void writeExportFile(Uri uri, String savedName) {
        // A null uri ends the export with no work and no message.
        if (uri == null) {
            return;
        }
        // Reads all rows and writes them as CSV on an I/O thread, then reports on the main thread;
        // the work is dropped if the fragment is destroyed first. The writer is closed by
        // try-with-resources, and any exception skips the success branch and goes to
        // Logger.logError.
        AsyncRunner.<Boolean>run(() -> {
            List rows = SettingsBackupFragment.this.dataManager.getAll();
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(UriStreams.openOutputStream(SettingsBackupFragment.this.requireContext(), uri)))) {
                CsvUtils.write(writer, rows);
                return true;
            }
        }).subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(LifecycleFlowAdapters.fromLifecycleEvent(this, Lifecycle.Event.ON_DESTROY))
                .combine(success -> {
                    // The task only ever yields true, so this runs after every completed write;
                    // savedName chooses between a message naming the file and a generic one.
                    if (success) {
                        if (savedName != null) {
                            MessageUtils.showWithTitle(requireContext(), ResourceIds7.exportDoneTitle, requireContext().getString(ResourceIds7.exportedToFormat, savedName));
                        } else {
                            MessageUtils.show(requireContext(), ResourceIds7.exportDoneMessage, ResourceIds10.exportDoneIcon);
                        }
                    }
                }, e -> Logger.logError(e));
    }

    public final void pickImportFile() {
        // Only text MIME types are offered; the result goes to readImportFile, which ignores null.
        this.filePicker.launch(new String[]{"text/*"}, uri -> readImportFile(uri));
    }

    public final void readImportFile(Uri uri) {
        if (uri == null) {
            return;
        }
        // Parses on an I/O thread and reduces the outcome to one integer for the main thread.
        AsyncRunner.<Integer>run(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(UriStreams.openInputStream(requireContext(), uri)))) {
                List rows = CsvUtils.read(reader);
                // -1: parse failed, 0: nothing to import, -2: not saved
                if (rows == null) return -1;
                if (rows.isEmpty()) return 0;
                // For example, three parsed rows that addAll accepts give 3; if addAll returns
                // false, the result is -2 even though the rows were parsed.
                return SettingsBackupFragment.this.dataManager.addAll(rows) ? rows.size() : -2;
            }
        }).subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(count -> {
                    // Positive counts show the imported-count message, both negative codes share
                    // one failure message, and 0 shows nothing.
                    if (count > 0) {
                        MessageUtils.show(requireContext(), getString(ResourceIds7.importedCountFormat, count), ResourceIds10.importDoneIcon);
                    } else if (count < 0) {
                        MessageUtils.show(requireContext(), ResourceIds7.importFailed, ResourceIds10.failureIcon);
                    }
                }, e -> Logger.logError(e));
    }

    private void updateList(List list) {
        // Returns silently if onViewCreated has not yet made the adapter.
        if (this.adapter == null) return;
        // The diff is computed against the old items before setItems replaces them, and it is
        // dispatched afterwards, so the adapter already holds the new list when it is told which
        // positions changed.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(this.adapter.getItems(), list));
        this.adapter.setItems(list);
        diff.dispatchUpdatesTo(this.adapter);
    }
}
