/*
 * Builds the password settings page: one toggle row and four navigation or action rows, told apart
 * by fixed integer ids. Clicks on plain rows open sub-pages, start an import, or start an export;
 * the toggle row writes an extended-settings flag. Export requires passing the authenticator, then
 * asks the save helper for a destination and writes all decrypted entries as CSV on an I/O thread.
 * Import picks a text file, parses it with PasswordCsvCodec off the main thread, saves the
 * entries, and reports a count or a failure back on the main thread. The service and settings
 * fields are set in onViewCreated and read by every later step.
 */
package app.account;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.auth.AuthListenerBase;
import app.auth.Authenticator;
import app.auth.BiometricAuthenticator;
import app.di.AppAccessor;
import app.ui5.DownloadHelper;
import app.ui5.FilePickerHelper;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import logging.Logger;
import app.pass.Pass;
import app.pass.PassService;
import app.resources.ids.ResourceIds;
import app.lifecycle.LifecycleProvider;
import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;
import app.util.DefaultSettings;
import app.util.ToolbarTitle;
import app.util.UriFiles;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class ImportExportFragment extends ListPageFragment {

    /**
     * These three helpers are built when the fragment object is constructed, each bound to this
     * fragment.
     */
    public final Authenticator confirmDialog = new BiometricAuthenticator(this);
    public final DownloadHelper csvSaver = new DownloadHelper(this, "text/csv");
    public final FilePickerHelper fileOpener = new FilePickerHelper(this);

    public PassService passwords;
    public WebViewSettings settings;
    public MultiTypeAdapter adapter;

    /**
     * Builds the settings-search entries for this page under the settings and password titles;
     * each numeric id matches the id of the row built in buildMenuItems, so a search hit can be
     * highlighted on the matching row.
     */
    public static List createSearchIndex(@NonNull final Context context) {
        final int[] path = {ResourceIds.settingsCategoryTitle, ResourceIds.passwordSettingsTitle};
        final SearchItemBuilder builder = new SearchItemBuilder(context, ImportExportFragment.class, path);
        builder.addWithKeywords(1, ResourceIds.passwordOptionTitle);
        builder.addWithKeywords(2, ResourceIds.passwordsTitle);
        builder.addWithKeywords(5, ResourceIds.siteListTitle);
        builder.addWithKeywords(3, ResourceIds.importTitle);
        builder.addWithKeywords(4, ResourceIds.exportTitle);
        return builder.getItems();
    }

    private void updateItems(@NonNull final List items) {
        // Skips the update when called before onViewCreated has created the adapter.
        if (adapter == null) return;
        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(@NonNull final View rootView, @Nullable final Bundle state) {
        super.onViewCreated(rootView, state);
        passwords = AppAccessor.getPasswordService();
        settings = AppAccessor.getPreferences();

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MultiTypeAdapter(Collections.emptyList());
        final ItemBinder listBinder = new ListItemAdapter();
        listBinder.setOnItemClickListener((view, position, item) -> {

            final ListItem entry = (ListItem) item;
            // Id 1 is absent here because that row is a CheckableItem and goes through the other
            // binder.
            switch (entry.getId()) {

                case 2:
                    FragmentUtils.open(this, FileListFragment.class);
                    break;

                case 5:
                    FragmentUtils.open(this, DomainListFragment.class);
                    break;

                case 3:
                    pickImportFile();
                    break;

                case 4:
                    confirmExport();
                    break;
            }
        });
        adapter.register(ListItem.class, listBinder);

        final ItemBinder checkableBinder = new CheckableItemAdapter();
        checkableBinder.setOnItemClickListener((view, position, item) -> {

            final CheckableItem entry = (CheckableItem) item;
            switch (entry.getId()) {
                case 1: {

                    // The new state is the inverse of what the row currently shows; it is written
                    // into a copy of the flags, which is then saved back as a whole.
                    final boolean value = !entry.isChecked();
                    final ExtendedFlags flags = settings.getExtendedFlags();
                    flags.setClearedFlag131072(value);
                    settings.setExtendedFlags(flags);

                    entry.setChecked(value);

                    // Only this row is redrawn; the list is not rebuilt, so the row's checked
                    // state is set by hand to match what was saved.
                    adapter.notifyItemChanged(position);
                }
                break;
            }
        });
        adapter.register(CheckableItem.class, checkableBinder);
        recyclerView.setAdapter(adapter);

        // Registered before the items are set, so a pending search hit can be highlighted once its
        // row appears.
        SettingsSearchLocator.highlightPending(this, recyclerView);
        updateItems(buildMenuItems());
    }

    @NonNull
    private List buildMenuItems() {
        final List items = new ArrayList<>();
        // The toggle shows checked when isNotFlag131072 is true, which is the value the click
        // handler writes through setClearedFlag131072.
        items.add(new CheckableItem(1, getString(ResourceIds.passwordOptionTitle), settings.getExtendedFlags().isNotFlag131072()));
        items.add(new ListItem(2, getString(ResourceIds.passwordsTitle)));
        items.add(new ListItem(5, getString(ResourceIds.siteListTitle)));
        items.add(new ListItem(3, getString(ResourceIds.importTitle), getString(ResourceIds.importSummary)));
        items.add(new ListItem(4, getString(ResourceIds.exportTitle), getString(ResourceIds.exportSummary)));
        return items;
    }

    @Override
    public void onHeaderActionCreated(@NonNull final TitleBar titleBar) {

        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.passwordSettingsTitle));
    }

    public final void confirmExport() {

        // An empty store shows a message instead of asking for authentication and an export
        // destination.
        if (passwords.isEmpty()) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.noPasswordsMessage);
        } else {
            confirmDialog.authenticate(getString(ResourceIds.exportTitle), getString(ResourceIds.exportAuthMessage), new ExportAction(this, requireContext()));
        }
    }

    /**
     * Runs the export once authentication succeeds; it holds the fragment strongly and builds the
     * file name from its strings.
     */
    public static class ExportAction extends AuthListenerBase {

        @NonNull
        private final ImportExportFragment fragment;

        public ExportAction(@NonNull final ImportExportFragment fragment, final Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public void onSuccess() {

            final String name = DefaultSettings.getDateString();

            // Yields names of the form prefix_title_date.csv, for example "<prefix>_<passwords
            // title>_<date>.csv".
            final StringBuilder fileName = new StringBuilder();
            fileName.append(fragment.getString(ResourceIds.fileNamePrefix));
            fileName.append('_');
            fileName.append(fragment.getString(ResourceIds.passwordsTitle));
            fileName.append('_');
            fileName.append(name);
            fileName.append('.');
            fileName.append("csv");

            // The save helper supplies the chosen destination, which may have a null path, and the
            // lambda forwards both to writeCsv.
            getCsvSaver(fragment).download(fileName.toString(), (uri, path) -> saveCsvTo(fragment, uri, path));
        }
    }

    /**
     * Static bridge so the export callback can reach the instance writer through the fragment it
     * holds.
     */
    public static void saveCsvTo(@NonNull final ImportExportFragment fragment, @Nullable final Uri uri, @Nullable final String path) {

        fragment.writeCsv(uri, path);
    }

    @NonNull
    public static DownloadHelper getCsvSaver(@NonNull final ImportExportFragment fragment) {
        return fragment.csvSaver;
    }

    public final void writeCsv(@Nullable final Uri uri, @Nullable final String path) {

        // A null destination, such as when the user cancels the save, ends the export silently.
        if (uri == null) return;

        // Decryption and file writing run on the I/O scheduler; the result is observed on the main
        // thread and dropped after the fragment's ON_DESTROY.
        Single.fromCallable(() -> {

                    final List<Pass> entries = passwords.listDecrypted();
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(UriFiles.openOutputStream(requireContext(), uri)))) {
                        PasswordCsvCodec.write(writer, entries);
                        return true;
                    } // try
                }) // fromCallable

                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(LifecycleProvider.untilEvent(this, Lifecycle.Event.ON_DESTROY))

                .subscribe((success) -> {

                    // The callable only ever returns true or throws, and a thrown error goes to
                    // Logger::error, so no failure message is shown for a failed export.
                    if (!success) return;

                    // When a readable path is known, the user gets an alert naming it; otherwise a
                    // short confirmation.
                    if (path != null) {
                        UiUtils.showAlertResTitle(requireContext(), ResourceIds.exportDoneTitle, requireContext().getString(ResourceIds.savedToPathFormat, path));
                    } else {
                        UiUtils.showMessageRes(requireContext(), ResourceIds.exportDoneMessage);
                    }

                }, Logger::error);
    }

    public final void pickImportFile() {

        // Accepts any text MIME type, since CSV files are often labelled as plain text.
        fileOpener.pickFiles(new String[]{"text/*"}, (uri) -> readCsv(uri));
    }

    public final void readCsv(@Nullable final Uri uri) {

        // A null uri, for example when picking is cancelled, does nothing.
        if (uri == null) return;

        // The callable returns a code: -1 if the file could not be parsed, 0 if it held no
        // entries, -2 if saving failed, otherwise the number of entries saved.
        Single.fromCallable(() -> {

                    final List<Pass> list;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(UriFiles.openInputStream(requireContext(), uri)))) {
                        list = PasswordCsvCodec.read(reader);
                    } // try
                    if (list == null) return -1;
                    if (list.isEmpty()) return 0;

                    // Entries are saved in one call, so the reported count is either the whole
                    // list or a failure code.
                    if (passwords.saveAll(list)) {
                        return list.size();
                    } else {
                        return -2;
                    }
                }) // fromCallable

                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner()))

                .subscribe((result) -> {

                    // Negative codes share one failure message, and a file with no entries stays
                    // silent; this stream is disposed with the view lifecycle rather than the
                    // fragment.
                    if (result > 0) {
                        UiUtils.showMessage(requireContext(), getString(ResourceIds.importedCountFormat, result));
                    } else if (result < 0) {
                        UiUtils.showMessageRes(requireContext(), ResourceIds.importFailedMessage);
                    }
                    // if zero, do nothing

                }, Logger::error);
    }
}
