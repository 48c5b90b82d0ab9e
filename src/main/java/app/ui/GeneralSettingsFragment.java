/*
 * Builds and drives the general settings list. onViewCreated registers row binders, and
 * populateItems fills numbered rows whose clicks onItemClicked routes by id to sub-pages, choice
 * dialogs or import and export tasks. Values that are slow to get, such as the user agent preset
 * name, interface languages and external apps, load on an io thread and are patched into their
 * rows by id through indexOfItem and itemAt. Bookmark HTML export and import and zip or text
 * backup and restore run as RxJava Singles behind one shared progress dialog, and a password
 * backup passes through mAuthenticator and NameInputCallback before backupToFile.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import javax.inject.Inject;

import app.account.ImportExportFragment;
import app.resources.ids.R;
import app.auth.Authenticator;
import app.auth.BiometricAuthenticator;
import app.bookmark3.BookmarkRepository;
import unnamed.Pair2;
import contentfilter.ContentFilter;
import androidx.activity.result.contract.ActivityResultContracts;
import app.di.AppAccessor;
import app.ui.choice.DialogBuilder;
import app.ui5.DownloadHelper;
import app.ui5.FilePickerHelper;
import app.filters.ui.ContentBlockFragment;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;
import logging.Logger;
import app.browser.menu.MenuSelectFragment;
import app.settings.ui.FontSizeSettingsFragment;
import app.settings.ui.SiteSettingsFragment;
import app.storage.DarkModeFlags;
import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;
import app.lifecycle.LifecycleProvider;
import sync.SyncHelper;
import app.bookmarks2.UrlHelper;
import app.util.BookmarkHtmlConverter;
import app.util.BuildConfig;
import app.util.ClearActions;
import app.util.ConnectivityUtils;
import app.util.DefaultSettings;
import app.util.FileUtils;
import app.util.IntentUtils;
import app.util.LanguageNames;
import util.SupportLinks;
import app.util.ToolbarTitle;
import app.util.UriFiles;
import app.util.UserAgentUtils;
import app.web.BrowserConstants;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mark.via.browser.SharedHolder;
import mark.via.data.backup2.ZipBackupManager;
import mark.via.download.LanguageLoader;
import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

/**
 * Row ids are plain ints that tie together populateItems, buildSettingsList, onItemClicked and the
 * by-id refresh helpers, so changing an id means changing it in each of those places.
 */
public class GeneralSettingsFragment extends ListPageFragment {
    /**
     * Holds the current rows, and its item list is what indexOfItem and itemAt search. It stays
     * null until onViewCreated, which is why the by-id refreshers check it first.
     */
    public com.drakeet.multitype.MultiTypeAdapter mAdapter;
    public final Authenticator mAuthenticator;
    /**
     * Saves the zip backup to a location the user picks; built once per instance with the zip MIME
     * type and driven by startZipBackup, which hands it backupToFile as the callback.
     */
    public final DownloadHelper mZipSaver;
    /**
     * Taken once in onViewCreated and embedded in the default names of both the HTML export and
     * the zip backup, so exports made from the same view share one timestamp.
     */
    public String mTimeStamp = "";
    /**
     * Built lazily by getBackupManager on first use and then reused for every later backup and
     * restore of this fragment instance.
     */
    public ZipBackupManager mBackupManager = null;
    /**
     * Bit set of backup parts chosen in showBackupTypes, where the row-to-bit mapping lives.
     * runSelectedBackup checks bit 32, and backupToFile reads the whole set on the io thread.
     */
    public int mBackupTypes = 0;
    /**
     * One shared progress dialog: showProgressDialog reuses it and dismissProgressDialog drops it,
     * so at most one exists at a time, even when tasks overlap.
     */
    public DialogBuilder mProgressDialog = null;
    public final FilePickerHelper mFileOpener;
    /**
     * Set by NameInputCallback just before startZipBackup; backupToFile reads it once and sets it
     * back to null, so each password serves exactly one backup.
     */
    public String mPendingPassword;
    public final DownloadHelper mHtmlSaver;
    /**
     * Registered as a field initializer, because the Activity Result API requires launchers to be
     * registered while the fragment is being initialized. chooseDownloadDirectory launches it from
     * Lollipop on, and this callback stores the chosen tree.
     */
    public final ActivityResultLauncher<Uri> filePicker = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), result -> {
        // A null result means the picker was left without a choice, so the stored directory is
        // kept as it was.
        if (result == null) return;
        // Persisting both read and write grants keeps access to the chosen tree after the process
        // restarts, so later downloads can still write there.
        requireContext().getContentResolver().takePersistableUriPermission(result, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String path = result.toString();
        // The full content URI string is stored, and chooseDownloadDirectory later recognises it
        // with isContentPath to open the picker at that place.
        this.mPrefs.setDownloadDirectory(path);
        refreshDownloadPath();
    });
    /**
     * The three injected fields are filled by the inject call in onAttach, so nothing may read
     * them before the fragment is attached.
     */
    @Inject
    public BookmarkRepository mTabs;
    @Inject
    public WebViewSettings mPrefs;
    @Inject
    public ContentFilter mBookmarks;
    /**
     * Two parallel arrays: index 0 holds the language codes passed to setPreferredLanguage and
     * index 1 the labels shown. populateItems seeds a temporary one-entry pair and loadOptionLists
     * swaps in the loaded lists.
     */
    public String[][] mOptionLists = new String[0][0];
    /**
     * Index into both mOptionLists arrays of the current language choice, used to pre-check the
     * dialog for row 15.
     */
    public int mSelectedOption = 0;
    /**
     * Pairs of package name (first, empty for the default entry) and label (second) for row 27.
     * The list object is final and is refilled in place, so lambdas that captured it still see new
     * data.
     */
    public final List<androidx.core.util.Pair<String, String>> mPairs = new ArrayList<>();
    /**
     * Index into mPairs of the current choice, used to pre-check the row 27 dialog.
     */
    public int mSelectedPair = 0;

    public GeneralSettingsFragment() {
        mAuthenticator = new BiometricAuthenticator(this);
        mZipSaver = new DownloadHelper(this, "application/zip");
        mFileOpener = new FilePickerHelper(this);
        mHtmlSaver = new DownloadHelper(this, "text/html");
    }

    /**
     * Builds the dialog on first use as non-cancelable, both by back press and by outside touch,
     * so it stays up until the background task's result handler dismisses it; later calls just
     * show the existing instance.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
            return;
        }
        mProgressDialog = DialogBuilder.create(requireContext())
                .setProgressRes(R.string.si)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Null-safe. Clearing the field makes the next showProgressDialog build a fresh dialog instead
     * of showing a dismissed one.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog == null) return;
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * The default name is two resource strings and mTimeStamp joined by underscores with an .html
     * suffix; mHtmlSaver lets the user pick a target and then calls writeHtmlExport with the URI
     * and name.
     */
    private void startHtmlExport() {
        String fileName = requireContext().getResources().getString(R.string.h1) + "_" +
                requireContext().getResources().getString(R.string.j) + "_" +
                mTimeStamp + ".html";
        mHtmlSaver.download(fileName, this::writeHtmlExport);
    }

    /**
     * Writes all bookmark folders and items as HTML on an io thread and reports on the main
     * thread. An exception while opening or writing is logged and leaves the count at 0, so a
     * failed export shows the same R.string.W8 message as an empty one.
     */
    private void writeHtmlExport(Uri uri, String fileName) {
        // A null URI means no target was chosen, so neither the dialog nor the task starts.
        if (uri == null) return;
        showProgressDialog();
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    int exportCount = 0;
                    try (OutputStream outputStream = UriFiles.openOutputStream(requireContext(), uri)) {
                        exportCount = BookmarkHtmlConverter.exportBookmarks(outputStream,
                                Pair2.create(mTabs.getAllFolders(), mTabs.getAllItems()));
                    } catch (Exception exception) {
                        Logger.error(exception);
                    }
                    return exportCount;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(totalCount -> {
                    dismissProgressDialog();
                    if (totalCount == 0) {
                        UiUtils.showMessageRes(requireContext(), R.string.W8);
                    } else {
                        if (totalCount > 0) {
                            // The save helper may pass no name; then the plain R.string.P1 message
                            // replaces the alert that quotes the file name.
                            if (fileName == null) {
                                UiUtils.showMessageRes(requireContext(), R.string.P1);
                            } else {
                                UiUtils.showAlert(requireContext(), getString(R.string.I3), getString(R.string.h5, fileName));
                            }
                        }
                    }
                }, error -> {
                    // Errors that escape the callable's try block only close the dialog and get
                    // logged; the user sees no message.
                    dismissProgressDialog();
                    Logger.error(error);
                });
    }

    /**
     * Builds the settings search entries for this page. Each entry pairs a row id with its title
     * resource, using the same ids and order as populateItems, and some rows add extra search
     * keywords. It is static and needs only a Context, so entries can be built without a fragment
     * instance.
     */
    public static List buildSettingsList(Context context) {
        SearchItemBuilder builder = new SearchItemBuilder(context, GeneralSettingsFragment.class,
                new int[]{R.string.Fc});
        builder.addWithKeywords(26, R.string.Id);
        // Row 2 is registered with its own key string and extra keywords instead of going through
        // addWithKeywords like the other rows.
        builder.addWithTitleRes("mark.via.settings.site.UserAgentSettingsFragment.1", 2, R.string.F0, "UA",
                "user agent", "浏览器标识");
        builder.addWithKeywords(3, R.string.m2);
        builder.addWithKeywords(4, R.string.G1);
        builder.addWithKeywords(5, R.string.Xc);
        builder.addWithKeywords(36, R.string.sa);
        builder.addWithKeywords(6, R.string.Q);
        builder.addWithKeywords(30, R.string.Za);
        builder.addWithKeywords(32, R.string.Ug);
        builder.addWithKeywords(28, R.string.d3);
        builder.addWithKeywords(37, R.string.c3);
        builder.addWithKeywords(9, R.string.H7, "language");
        builder.addWithKeywords(10, R.string.D6);
        builder.addWithKeywords(31, R.string.nc);
        builder.addWithKeywords(34, R.string.U0);
        builder.addWithKeywords(13, R.string.ba);
        builder.addWithKeywords(14, R.string.Z3, "下载目录", "下载路径", "download directory");
        builder.addWithKeywords(15, R.string.C0);
        builder.addWithKeywords(27, R.string.p5);
        builder.addWithKeywords(18, R.string.n2);
        builder.addWithKeywords(35, R.string.W5);
        builder.addWithKeywords(19, R.string.Gc);
        builder.addWithKeywords(20, R.string.X6);
        builder.addWithKeywords(21, R.string.S6);
        builder.addWithKeywords(22, R.string.i5);
        builder.addWithKeywords(23, R.string.Ab, "恢复标签", "保留标签");
        builder.addWithKeywords(33, R.string.Sc);
        builder.addWithKeywords(24, R.string.Ac);
        return builder.getItems();
    }

    /**
     * Rebuilds the whole row list from current preferences and replaces the adapter contents with
     * one notifyDataSetChanged. Rows whose values load slowly start with temporary values here and
     * are patched later by loadHomepage, refreshPercentItem and loadOptionLists.
     */
    private void populateItems() {
        List<Object> resultItems = new ArrayList<>();
        resultItems.add(new ListItem(26, getString(R.string.Id)));
        resultItems.add(new ListItem(2, getString(R.string.F0)));
        resultItems.add(new ListItem(3, getString(R.string.m2)));
        resultItems.add(new ListItem(4, getString(R.string.G1)));
        resultItems.add(new ListItem(5, getString(R.string.Xc)));
        resultItems.add(new ListItem(36, getString(R.string.sa)));
        resultItems.add(new ListItem(6, getString(R.string.Q)));
        resultItems.add(new ListItem(30, getString(R.string.Za)));
        resultItems.add(new ListItem(32, getString(R.string.Ug)));
        resultItems.add(new ListItem(28, getString(R.string.d3)));
        resultItems.add(new ListItem(37, getString(R.string.c3)));
        // The language row shows the name of the stored language code, and the R.string.T5 label
        // is passed to getLanguageName as its fallback.
        resultItems.add(new ListItem(9, getString(R.string.H7),
                LanguageNames.getLanguageName(
                        mPrefs.getLanguage(),
                        getString(R.string.T5)
                )
        ));
        int homepageType = mPrefs.getHomepageType();
        // Type 3 is the custom homepage, shown as its URL; types 0 to 2 show the entry of
        // R.array.d at the same index that showHomepageChoice uses to save them.
        String homepageText = (homepageType == 3) ? mPrefs.getCustomHomepage() : ColorUtils.getArrayItem(requireContext(), R.array.d, homepageType);
        resultItems.add(new ListItem(10, getString(R.string.D6), homepageText));
        resultItems.add(new ListItem(31, getString(R.string.nc)));
        resultItems.add(new ListItem(34, getString(R.string.U0)));

        // When the tab mode is not supported, the first array entry is shown and the row is marked
        // checked; otherwise the stored mode picks the entry.
        boolean isSupported = ConnectivityUtils.isTabModeSupported(requireContext());
        int selectedTabMode;
        if (isSupported) {
            selectedTabMode = mPrefs.getTabMode();
            // The stored mode is 1-based while R.array.g is 0-based, so stored mode 2 shows array
            // entry 1.
            selectedTabMode--;
        } else {
            selectedTabMode = 0;
        }
        String tabModeDesc = ColorUtils.getArrayItem(requireContext(), R.array.g, selectedTabMode);
        ListItem switchItem = new ListItem(13, getString(R.string.ba), tabModeDesc);
        switchItem.setChecked(!isSupported);
        resultItems.add(switchItem);
        resultItems.add(new ListItem(14, getString(R.string.Z3), mPrefs.getDownloadDirectoryLabel(requireContext())));
        // Temporary single choice with an empty code and the R.string.R1 label, marked checked;
        // loadOptionLists later replaces it through updateItemValue, which clears the checked mark
        // again.
        String[] arr2 = {getString(R.string.R1)};
        mOptionLists = new String[][]{{""}, arr2};
        mSelectedOption = 0;
        ListItem languageItem2 = new ListItem(15, getString(R.string.C0), mOptionLists[1][mSelectedOption]);
        languageItem2.setChecked(true);
        resultItems.add(languageItem2);

        // Same temporary pattern for the external app row: one default pair with an empty package
        // name until loadBrowserApps delivers the full list.
        mPairs.clear();
        mPairs.add(androidx.core.util.Pair.create("", getString(R.string.Ia)));
        mSelectedPair = 0;
        ListItem pairItem = new ListItem(27, getString(R.string.p5), mPairs.get(mSelectedPair).second);
        pairItem.setChecked(true);
        resultItems.add(pairItem);
        resultItems.add(new ListItem(18, getString(R.string.n2)));
        resultItems.add(new ListItem(35, getString(R.string.W5), mPrefs.getLastBackupText()));
        resultItems.add(new ListItem(19, getString(R.string.Gc), getString(R.string.O9)));
        resultItems.add(new ListItem(20, getString(R.string.X6)));
        resultItems.add(new ListItem(21, getString(R.string.S6)));
        resultItems.add(new ListItem(22, getString(R.string.i5), getString(R.string.j5)));
        resultItems.add(new ListItem(23, getString(R.string.Ab), ColorUtils.getArrayItem(requireContext(), R.array.f, mPrefs.getFontSizeIndex())));
        // The only CheckableItem row. Its clicks go to toggleSwitchItem instead of onItemClicked,
        // and its checked state comes from ExtendedFlags.
        resultItems.add(new CheckableItem(33, getString(R.string.Sc), getString(R.string.Tc), mPrefs.getExtendedFlags().isFlagEnabled()));
        resultItems.add(new ListItem(24, getString(R.string.Ac)));
        mAdapter.setItems(resultItems);
        mAdapter.notifyDataSetChanged();
        // Runs after setItems so indexOfItem can find row 2 when the user agent preset name
        // arrives.
        loadHomepage();
        refreshPercentItem();
    }

    /**
     * Handles clicks on CheckableItem rows; only id 33 reacts. The new state is written into a
     * freshly read ExtendedFlags, saved back through mPrefs, and then only this row is redrawn.
     */
    private void toggleSwitchItem(View itemView, int position, CheckableItem switchItem) {
        if (switchItem.getId() == 33) {
            switchItem.setChecked2(!switchItem.isChecked2());
            ExtendedFlags extendedFlags = mPrefs.getExtendedFlags();
            extendedFlags.setFlagEnabled(switchItem.isChecked2());
            mPrefs.saveExtendedFlags(extendedFlags);
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Routes a row click by its id, and ids without a case do nothing. The dialog callbacks follow
     * one pattern: save the preference, set the row summary, then redraw only that position.
     */
    private void onItemClicked(View itemView, int position, ListItem listItem) {
        switch (listItem.getId()) {
            case 2:
                FragmentUtils.open(this, UserAgentListFragment.class);
                break;
            case 3:
                ClearActions.showClearDialog(requireContext(), mPrefs, AppAccessor.getShortcuts().getHistoryRepository(), AppAccessor.getAdBlocker(), AppAccessor.getRepository());
                break;
            case 4:
                FragmentUtils.open(this, ContentBlockFragment.class);
                break;
            case 5:
                FragmentUtils.open(this, SiteSettingsFragment.class);
                break;
            case 6:
                FragmentUtils.open(this, AppearanceFragment.class);
                break;
            case 9:
                // Row 9 is the language row; showSearchEngineChoice lists the languages.
                showSearchEngineChoice(listItem, position);
                break;
            case 10:
                showHomepageChoice(listItem, position);
                break;
            case 11:
                FragmentUtils.open(this, EngineListFragment.class);
                break;
            case 12:
                openSettingsPage(listItem, position);
                break;
            case 13:
                DialogBuilder builder = DialogBuilder.create(requireContext())
                        .setTitleRes(R.string.ba)
                        .setSingleChoiceItemsRes(R.array.g, mPrefs.getTabMode() - 1, (dialogItem, dialog, which, modes) -> {
                            mPrefs.setTabMode(which + 1);
                            listItem.setSummary(ColorUtils.getArrayItem(requireContext(), R.array.g, which));
                            mAdapter.notifyItemChanged(position);
                            // applyTabMode rereads the mode from mPrefs, so it has to run after
                            // setTabMode.
                            applyTabMode();
                        });
                builder.show();
                break;
            case 14:
                // Row 14 is the download directory row; chooseBackupLocation decides between
                // resetting it and opening the picker.
                chooseBackupLocation();
                break;
            case 15:
                builder = DialogBuilder.create(requireContext())
                        .setTitleRes(R.string.C0)
                        .setSingleChoiceItems(mOptionLists[1], mSelectedOption, (dialogItem, dialog, which, ots) -> {
                            mPrefs.setPreferredLanguage(mOptionLists[0][which]);
                            listItem.setSummary(mOptionLists[1][which]);
                            mAdapter.notifyItemChanged(position);
                            mSelectedOption = which;
                        });
                builder.show();
                break;
            case 18:
                ClearActions.showRetentionDialog(requireContext(), mPrefs);
                break;
            case 19:
                FragmentUtils.open(this, ShortcutSettingsFragment.class);
                break;
            case 20:
                builder = DialogBuilder.create(requireContext())
                        .setTitleRes(R.string.X6)
                        .setSimpleItems(new String[]{
                                requireContext().getString(R.string.g5),
                                requireContext().getString(R.string.R6)
                        }, (dialogItem, dialog, which, modes) -> {
                            // Index 0 exports all bookmarks to HTML, and index 1 picks an HTML
                            // file to import them.
                            if (which == 0) {
                                startHtmlExport();
                            } else if (which == 1) {
                                pickHtmlFile();
                            }
                        });
                builder.show();
                break;
            case 21:
                chooseImportFile();
                break;
            case 22:
                // Starts from the five low bits (1 + 2 + 4 + 8 + 16 = 31), matching the rows
                // checked by default; the dialog's OK handler then recomputes the set.
                mBackupTypes = 31;
                showBackupTypes();
                break;
            case 23:
                builder = DialogBuilder.create(requireContext())
                        .setTitleRes(R.string.Ab)
                        .setSingleChoiceItemsRes(R.array.f, mPrefs.getFontSizeIndex(), (dialogItem, dialog, which, modes) -> {
                            mPrefs.setFontSizeIndex(which);
                            listItem.setSummary(ColorUtils.getArrayItem(requireContext(), R.array.f, which));
                            mAdapter.notifyItemChanged(position);
                            if (which != 0) UiUtils.showMessageRes(requireContext(), R.string.Cb);
                        });
                builder.show();
                break;
            case 24:
                SupportLinks.openContact(requireContext());
                break;
            case 25:
                showTabOptionsDialog();
                break;
            case 26:
                FragmentUtils.open(this, PrivacySettingsFragment.class);
                break;
            case 27:
                // Labels are copied from mPairs in order, so dialog index i matches mPairs.get(i).
                // The saved value is that pair's package name, empty for the default entry.
                int size = mPairs.size();
                String[] items = new String[size];
                for (int i = 0; i < size; i++) {
                    items[i] = mPairs.get(i).second;
                }
                builder = DialogBuilder.create(requireContext())
                        .setTitleRes(R.string.p5)
                        .setMessageRes(R.string.q5)
                        .setSingleChoiceItems(items, mSelectedPair, (dialogItem, dialog, which, ots) -> {
                            mPrefs.setExternalBrowser(mPairs.get(which).first);
                            listItem.setSummary(mPairs.get(which).second);
                            mAdapter.notifyItemChanged(position);
                            mSelectedPair = which;
                        });

                builder.show();
                break;
            case 28:
                FragmentUtils.open(this, app.browser.menu.ShortcutSettingsFragment.class);
                break;
            case 30:
                FragmentUtils.open(this, FlagsFragment.class);
                break;
            case 31:
                FragmentUtils.open(this, SettingsListFragment.class);
                break;
            case 32:
                FragmentUtils.open(this, SettingsFragment.class);
                break;
            case 34:
                FragmentUtils.open(this, app.apiconfig.SettingsFragment.class);
                break;
            case 35:
                FragmentUtils.open(this, FontListFragment.class);
                break;
            case 36:
                FragmentUtils.open(this, ImportExportFragment.class);
                break;
            case 37:
                FragmentUtils.open(this, MenuSelectFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * Shown after a language change in showSearchEngineChoice; the negative button opens the
     * rating page through BuildConfig, while the positive one only closes the dialog.
     */
    public final void showConfirmDialog() {
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitleRes(R.string.H7)
                .setMessageRes(R.string.yb)
                .setNegativeButtonRes(R.string.U2, (dialogItem, dialog) -> BuildConfig.openRatingPage(requireContext()))
                .setPositiveButtonRes(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Chooses by API level. Below Lollipop the user types a folder name under external storage;
     * from Lollipop on the system folder picker opens, and filePicker's callback stores the
     * result.
     */
    public final void chooseDownloadDirectory() {
        String downloadDirectory = mPrefs.getDownloadDirectory();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DialogBuilder builder = DialogBuilder.create(requireContext())
                    .setTitleRes(R.string.Z3)
                    .setMessageText(FileUtils.getSdcardPath(File.separator))
                    .addEditTextWithHint(downloadDirectory, getString(R.string.L3), 1)
                    .setNegativeButtonRes(android.R.string.ok, (dialog, input) -> {
                        // An empty entry, or one that sanitizePath turns empty, becomes null, and
                        // so does a folder that neither exists nor can be created; null is then
                        // stored, just as the reset choice in chooseBackupLocation stores it.
                        String fileName = null;
                        if (input.edits.length > 0) {
                            fileName = FileUtils.sanitizePath(input.edits[0]);
                        }
                        if (fileName == null || fileName.isEmpty()) {
                            fileName = null;
                        }
                        String result = null;
                        if (fileName != null) {
                            // The folder is resolved under the external storage root, but only the
                            // relative name is stored as the setting.
                            File downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
                            if (downloadFolder.isDirectory() || downloadFolder.mkdirs()) {
                                result = fileName;
                            }
                        }
                        mPrefs.setDownloadDirectory(result);
                        refreshDownloadPath();
                    })
                    .setPositiveButtonRes(android.R.string.cancel, null);
            builder.show();
        } else {
            Uri uri = null;
            try {
                // Only a content URI is used as the picker's starting place; any other stored
                // value opens the picker with null.
                if (UriFiles.isContentPath(downloadDirectory)) uri = Uri.parse(downloadDirectory);
                filePicker.launch(uri);
            } catch (ActivityNotFoundException exception) {
                Logger.error(exception);
            }
        }
    }

    /**
     * Ignores both arguments and opens FontSizeSettingsFragment.
     */
    public final void openSettingsPage(ListItem listItem, int position) {
        FragmentUtils.open(this, FontSizeSettingsFragment.class);
    }

    /**
     * Edits a five-bit mask read from getBlockedResourceFlags and written back with
     * setBlockedResourceFlags, where bit i belongs to items[i].
     */
    public final void showTabOptionsDialog() {
        String[] items = new String[]{
                getString(R.string.Ld),
                getString(R.string.j),
                getString(R.string.sg),
                getString(R.string.I),
                getString(R.string.Xb)
        };
        int selectedFlags = mPrefs.getBlockedResourceFlags();
        // Turns the mask into checked indexes: a mask of 21 (binary 10101) yields 0, 2 and 4 with
        // count 3, and only the first count slots of the array are passed on.
        int[] selectedItems = new int[10];
        int count = 0;
        for (int i = 0; i < 5; i++) {
            if (((1 << i) & selectedFlags) != 0) {
                selectedItems[count++] = i;
            }
        }
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(getString(R.string.xg))
                .setMessageText(getString(R.string.v8))
                .setMultiChoiceItems(items, Arrays.copyOf(selectedItems, count))
                .setNegativeButtonRes(android.R.string.ok, (dialog, input) -> {
                    // Rebuilds the mask from the checked indexes, so 0, 2 and 4 give 1 + 4 + 16 =
                    // 21. With nothing checked the mask saved is 0.
                    int selection = 0;
                    if (input.selected != null && input.selected.length > 0) {
                        for (int value : input.selected) {
                            selection += 1 << value;
                        }
                    }
                    mPrefs.setBlockedResourceFlags(selection);
                    DarkModeFlags.getInstance().setResourcesChanged(true);
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Looks row 14 up by id instead of keeping a position, since populateItems may have rebuilt
     * the list; a missing row makes itemAt return null and the method returns.
     */
    public final void refreshDownloadPath() {
        int itemIndex = indexOfItem(14);
        ListItem item = itemAt(itemIndex);
        if (item == null) return;
        item.setSummary(mPrefs.getDownloadDirectoryLabel(requireContext()));
        mAdapter.notifyItemChanged(itemIndex);
    }

    /**
     * Used by the loadOptionLists callbacks: it sets the summary, clears the checked mark that
     * populateItems gave the temporary rows, and redraws the row. It does nothing once the adapter
     * or the row is gone.
     */
    public final void updateItemValue(int itemId, String value) {
        if (mAdapter == null) return;
        int index = indexOfItem(itemId);
        if (index < 0) return;
        ListItem item = itemAt(index);
        if (item == null) return;
        item.setSummary(value);
        item.setChecked(false);
        mAdapter.notifyItemChanged(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOptionLists();
        loadHomepage();
        refreshPercentItem();
        refreshTextItem();
    }

    /**
     * Treats a file as encrypted when any non-directory zip entry name ends in .enc and stops at
     * the first match. A null URI returns false, and an IOException is logged as a warning and
     * also counts as unencrypted.
     */
    public final boolean containsEncryptedEntries(Uri uri) {
        if (uri == null) return false;
        try (ZipInputStream zipInputStream = new ZipInputStream(UriFiles.openInputStream(requireContext(), uri))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                String name = entry.getName();
                if (name.endsWith(".enc")) {
                    return true;
                }
            }
        } catch (IOException exception) {
            Logger.warn(exception);
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken each time the view is created, so export file names stay the same until the view
        // is rebuilt.
        mTimeStamp = DefaultSettings.currentTimestamp();
        mAdapter = new com.drakeet.multitype.MultiTypeAdapter(Collections.emptyList());
        // Each row class gets its own binder and click handler, and each cast matches the class
        // its binder is registered for.
        mAdapter.register(ListItem.class, new ListItemAdapter((v, p, m) -> onItemClicked(v, p, (ListItem) m)));
        mAdapter.register(CheckableItem.class, new CheckableItemAdapter((v, p, m) -> toggleSwitchItem(v, p, (CheckableItem) m)));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no item animator, notifyItemChanged redraws rows in place without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(mAdapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        populateItems();
    }

    /**
     * Handles row 14. If the stored directory equals Environment.DIRECTORY_DOWNLOADS the picker
     * opens at once; otherwise two choices are offered, where index 0 stores null and index 1
     * opens the picker.
     */
    public final void chooseBackupLocation() {
        String downloadDirectory = mPrefs.getDownloadDirectory();
        if (Environment.DIRECTORY_DOWNLOADS.equals(downloadDirectory)) {
            chooseDownloadDirectory();
            return;
        }
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitleRes(R.string.Z3)
                .setSimpleItems(new String[]{getString(R.string.x), getString(R.string.k)}, (view, dialog, which, modes) -> {
                    if (which == 0) {
                        // Null is the reset value, and refreshDownloadPath then shows whatever
                        // label getDownloadDirectoryLabel gives for it.
                        mPrefs.setDownloadDirectory(null);
                        refreshDownloadPath();
                        return;
                    }
                    chooseDownloadDirectory();
                });

        builder.show();
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerActionView) {
        super.onHeaderActionCreated(headerActionView);
        ToolbarTitle.bindTitleRes(headerActionView, R.string.Fc);
    }

    public final void startZipBackup() {
        // The name is two resource strings and mTimeStamp joined by underscores with a .zip
        // suffix; mZipSaver calls backupToFile with the chosen target and name.
        String fileName = getString(R.string.h1) + "_" + getString(R.string.g3) + "_" + mTimeStamp + ".zip";
        mZipSaver.download(fileName, this::backupToFile);
    }

    /**
     * Six rows map to bits: row 0 to 2, 1 to 4, 2 to 8, 3 to 16, 4 to 1 and 5 to 32, and the first
     * five start checked. Checking rows 0, 4 and 5, for example, gives 2 | 1 | 32 = 35.
     */
    public final void showBackupTypes() {
        String[] items = new String[]{
                getString(R.string.j),
                getString(R.string.Ld),
                getString(R.string.I),
                getString(R.string.db),
                getString(R.string.Bc),
                getString(R.string.xa)
        };

        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(getString(R.string.i5))
                .setMultiChoiceItems(items, new int[]{0, 1, 2, 3, 4})
                .setNegativeButtonRes(android.R.string.ok, (dialog, input) -> {
                    int[] checked = input.selected;
                    // With nothing checked the dialog closes without touching mBackupTypes or
                    // starting a backup.
                    if (checked == null || checked.length == 0) return;
                    mBackupTypes = 0;
                    for (int value : checked) {
                        switch (value) {
                            case 0:
                                mBackupTypes |= 2;
                                break;
                            case 1:
                                mBackupTypes |= 4;
                                break;
                            case 2:
                                mBackupTypes |= 8;
                                break;
                            case 3:
                                mBackupTypes |= 16;
                                break;
                            case 4:
                                mBackupTypes |= 1;
                                break;
                            case 5:
                                mBackupTypes |= 32;
                                break;
                        }
                    }
                    // Bit 32 (the passwords) is dropped while the password store is empty, so
                    // selecting only that part starts no backup.
                    if ((mBackupTypes & 32) != 0 && AppAccessor.getContentBlocker().isEmpty()) {
                        mBackupTypes &= ~32;
                    }
                    if (mBackupTypes == 0) return;
                    runSelectedBackup();
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * mBackupTypes alone decides the path; without bit 32 no password is set and the save dialog
     * opens at once through startZipBackup.
     */
    public final void runSelectedBackup() {
        if ((mBackupTypes & 32) == 0) {
            startZipBackup();
        } else {
            // this part of the backup asks for authentication and a password first
            mAuthenticator.authenticate(getString(R.string.i5), getString(R.string.xh), new NameInputCallback(this, requireContext()));
        }
    }

    /**
     * Writes the parts in mBackupTypes to the chosen URI off the main thread. It first builds the
     * zip in a uniquely named cache file and copies that over; if no cache path exists or that
     * build returns false, it writes straight to the URI's output stream.
     */
    public final void backupToFile(Uri uri, String fileName) {
        if (uri == null) return;
        // The password is taken and cleared on the calling thread, so only this backup uses it and
        // a later backup without bit 32 does not inherit it.
        final String password = mPendingPassword;
        mPendingPassword = null;
        showProgressDialog();
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    String path = FileUtils.getCacheFilePath(requireContext(), "temp", UUID.randomUUID().toString() + ".zip");
                    ZipBackupManager backupManager = getBackupManager();
                    if (path != null) {
                        File zipFile = new File(path);
                        try {
                            if (backupManager.backupToFile(zipFile, mBackupTypes, password)) {
                                // When the build succeeds, the copy's result is returned as it is,
                                // and a failed copy does not fall back to the direct write.
                                return UriFiles.copyUri(requireContext(), Uri.fromFile(new File(path)), uri);
                            }
                        } finally {
                            // In a finally block, so the cache zip is deleted whether the build
                            // and copy succeed, fail or throw.
                            zipFile.delete();
                        }
                    }
                    return backupManager.writeBackup(UriFiles.openOutputStream(requireContext(), uri), mBackupTypes, password);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(success -> {
                    dismissProgressDialog();
                    // A false result only closes the dialog and shows nothing else.
                    if (!success) return;
                    if (fileName != null) {
                        UiUtils.showAlertResTitle(requireContext(), R.string.I3, requireContext().getString(R.string.k5, fileName));
                    } else {
                        UiUtils.showMessageRes(requireContext(), R.string.f3);
                    }
                }, error -> {
                    dismissProgressDialog();
                    Logger.error(error);
                });
    }

    /**
     * Created on the first backup or restore with the injected preferences and filter plus
     * app-wide repositories, so it needs onAttach to have injected mPrefs and mBookmarks first. It
     * is called from the io-thread work of backupToFile and restoreBackup.
     */
    public ZipBackupManager getBackupManager() {
        if (mBackupManager == null) {
            mBackupManager = new ZipBackupManager(requireContext(),
                    mPrefs,
                    AppAccessor.getRepository(),
                    mBookmarks,
                    SharedHolder.getSettings().getScriptDao(),
                    AppAccessor.getProfileRepository(),
                    AppAccessor.getSearchEngine(),
                    AppAccessor.getAdBlocker(),
                    AppAccessor.getContentBlocker()
            );
        }
        return mBackupManager;
    }

    /**
     * Linear search over the adapter's current items that skips anything not a ListItem and
     * returns the first match, or -1 when the id is absent, so row ids must be unique.
     */
    public final int indexOfItem(int itemId) {
        List<?> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (!(object instanceof ListItem)) continue;
            if (((ListItem) object).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bounds-checked lookup: -1 from indexOfItem, or a row that is not a ListItem, gives null,
     * which every caller treats as nothing to update.
     */
    public final ListItem itemAt(int position) {
        List<?> items = mAdapter.getItems();
        if (position < 0 || position >= items.size()) return null;
        return (items.get(position) instanceof ListItem) ? (ListItem) items.get(position) : null;
    }

    /**
     * Pre-fills the current custom URL when the homepage type is already 3, and
     * BrowserConstants.homeUrl otherwise. The entry goes through sanitizeUrl and is saved only
     * when the result contains "://"; any other input is dropped without a message.
     */
    public final void showCustomHomepageDialog(ListItem listItem, int position) {
        String seedUrl = mPrefs.getHomepageType() == 3 ? mPrefs.getCustomHomepage() : BrowserConstants.homeUrl;
        DialogBuilder builder = DialogBuilder.create(requireContext());
        builder.setTitleRes(R.string.hg)
                .addEditTextWithHint(seedUrl, getString(R.string.hg), 3)
                .setNegativeButtonRes(android.R.string.ok, (dialog, input) -> {
                    if (!ColorUtils.isBlankInput(input.edits, 1)) {
                        String url = UrlHelper.INSTANCE.sanitizeUrl(input.edits[0], null);
                        if (url.contains("://")) {
                            mPrefs.setHomepage(url);
                            listItem.setSummary(url);
                            DarkModeFlags.getInstance().setHomepageChanged(true);
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * The dialog index equals the homepage type: 0 to 2 store the three fixed about: pages in that
     * order, and 3 opens showCustomHomepageDialog, which saves only once a URL is confirmed there.
     */
    public final void showHomepageChoice(ListItem listItem, int position) {
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitleRes(R.string.D6)
                .setSingleChoiceItemsRes(R.array.d, mPrefs.getHomepageType(), (dialog, input, which, modes) -> {
                    if (which == 3) {
                        showCustomHomepageDialog(listItem, position);
                    } else {
                        String[] homePages = new String[]{"about:home", "about:blank", "about:bookmarks"};
                        mPrefs.setHomepage(homePages[which]);
                        listItem.setSummary(ColorUtils.getArrayItem(requireContext(), R.array.d, which));
                        mAdapter.notifyItemChanged(position);
                        DarkModeFlags.getInstance().setHomepageChanged(true);
                    }
                });
        builder.show();
    }

    private void pickHtmlFile() {
        // Limited to text/html; the picked URI goes to importSettings.
        mFileOpener.pickFiles(new String[]{"text/html"}, this::importSettings);
    }

    /**
     * Parses the HTML file into folders and items and merges them through moveFolders on an io
     * thread. Any exception is logged and leaves the count at 0, which shows R.string.Q6; a
     * positive count is shown in R.string.Q1 and sets the backup-changed flag.
     */
    public final void importSettings(Uri uri) {
        if (uri == null) return;
        showProgressDialog();
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    int summary = 0;
                    try (InputStream inputStream = UriFiles.openInputStream(requireContext(), uri)) {
                        Pair2 data = BookmarkHtmlConverter.importBookmarks(inputStream);
                        summary = mTabs.moveFolders(data);
                    } catch (Exception exception) {
                        Logger.error(exception);
                    }
                    return summary;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(count -> {
                    dismissProgressDialog();
                    if (count > 0) {
                        UiUtils.showMessage(requireContext(), getString(R.string.Q1, count));
                        markBackupChanged();
                        return;
                    }
                    UiUtils.showMessageRes(requireContext(), R.string.Q6);
                }, error -> {
                    dismissProgressDialog();
                    Logger.error(error);
                });
    }

    public final void chooseImportFile() {
        // Accepts text and zip backups; onBackupFileChosen then decides whether a password is
        // needed.
        mFileOpener.pickFiles(new String[]{"text/plain", "application/zip"}, this::onBackupFileChosen);
    }

    /**
     * Without encrypted entries the restore starts at once with a null password, and a null URI
     * from a cancelled pick ends in restoreBackup's null check. Otherwise a password is asked for,
     * and an empty entry is replaced by a fixed default string.
     */
    public final void onBackupFileChosen(Uri uri) {
        if (!containsEncryptedEntries(uri)) {
            restoreBackup(uri, null);
            return;
        }
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitleRes(R.string.ta)
                .setMessageRes(R.string.ua)
                .addEditTextWithHint("", getString(R.string.v6), 1)
                .setNegativeButtonRes(android.R.string.ok, (dialog, input) ->
                        restoreBackup(uri, StringUtils.defaultIfEmpty(input.edits[0], "PLACEHOLDER_KEY_")))
                .setPositiveButtonRes(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Works out a string resource id for the outcome on the io thread and shows it on the main
     * thread. It starts from R.string.U6, uses R.string.V6 for files over 67108864 bytes (64 MiB),
     * and otherwise runs a zip restore or a text restore, chosen by the display name's extension.
     */
    public final void restoreBackup(Uri uri, String password) {
        if (uri == null) return;
        showProgressDialog();
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    int result = R.string.U6;
                    String fileName = UriFiles.getDisplayName(requireContext(), uri);
                    long fileSize = UriFiles.getFileSize(requireContext(), uri);
                    // A missing name or a size of 0 or less skips all work and keeps the default
                    // R.string.U6 result.
                    if (fileName != null && fileSize > 0) {
                        if (fileSize > 67108864L) {
                            result = R.string.V6;
                        } else if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                            Uri source = uri;
                            // The zip is first copied into a uniquely named cache file and
                            // restored from there; if no cache path exists or the copy fails, it
                            // is restored straight from the original URI.
                            String temp = FileUtils.getCacheFilePath(requireContext(), "temp", UUID.randomUUID().toString() + ".zip");
                            Uri tempUri = (temp == null) ? null : Uri.fromFile(new File(temp));
                            if (tempUri != null) {
                                boolean copied = UriFiles.copyUri(requireContext(), uri, Uri.fromFile(new File(temp)));
                                if (copied) {
                                    source = tempUri;
                                }
                            }
                            ZipBackupManager.RestoreResult restoreResult = getBackupManager().restoreBackup(
                                    UriFiles.openInputStream(requireContext(), source),
                                    password);
                            if (temp != null) {
                                new File(temp).delete();
                            }
                            // Skipped encrypted data maps to R.string.T6, success to R.string.W6,
                            // and any other result to R.string.U6.
                            if (restoreResult == ZipBackupManager.RestoreResult.ENCRYPTED_DATA_SKIPPED) {
                                result = R.string.T6;
                            } else {
                                result = restoreResult == ZipBackupManager.RestoreResult.SUCCESS ? R.string.W6 : R.string.U6;
                            }
                        } else {
                            // Any other name is read as text, line by line, and handed to
                            // SyncHelper. A read error is logged, and whatever was read up to
                            // that point is imported.
                            StringBuilder content = new StringBuilder();
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(UriFiles.openInputStream(requireContext(), uri)))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // readLine drops line breaks, so the lines are joined without
                                    // separators before the text reaches SyncHelper.
                                    content.append(line);
                                }
                            } catch (Exception exception) {
                                Logger.error(exception);
                            }

                            // SyncHelper's boolean becomes R.string.W6 on success and R.string.U6
                            // on failure.
                            result = SyncHelper.restoreData(mPrefs, AppAccessor.getRepository(), AppAccessor.getProfileRepository(),
                                    mBookmarks, SharedHolder.getSettings().getScriptDao(), AppAccessor.getSearchEngine(), content.toString()) ?
                                    R.string.W6 : R.string.U6;
                        }
                    }

                    return result;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(result -> {
                    dismissProgressDialog();
                    UiUtils.showMessageRes(requireContext(), result);
                    // A full success and a restore that skipped encrypted data both rebuild the
                    // rows and reload the language and app lists, since restored preferences
                    // change what those rows show.
                    if (result == R.string.W6 || result == R.string.T6) {
                        populateItems();
                        loadOptionLists();
                    }
                }, error -> {
                    dismissProgressDialog();
                    Logger.error(error);
                });
    }

    public final void markBackupChanged() {
        DarkModeFlags.getInstance().setBackupChanged(true);
    }

    /**
     * Offers every known language plus an empty code labelled R.string.T5, sorted by code so the
     * empty code comes first. The stored code is pre-checked, or index 0 when none matches. A pick
     * saves the code, raises the language-changed flag, stores the tag, updates the row and opens
     * showConfirmDialog.
     */
    public final void showSearchEngineChoice(ListItem listItem, int position) {
        Map<String, String> map = LanguageNames.getLanguageNames();
        map.put("", getString(R.string.T5));
        Set<String> keySet = map.keySet();
        String[] languages = keySet.toArray(new String[0]);
        Arrays.sort(languages);
        String[] names = new String[languages.length];
        String localeCode = mPrefs.getLanguage();
        int checkedIndex = 0;
        for (int i = 0, size = languages.length; i < size; i++) {
            if (languages[i].equals(localeCode)) {
                checkedIndex = i;
            }
            names[i] = map.get(languages[i]);
        }
        int initialIndex = checkedIndex;
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitleRes(R.string.H7)
                .setSingleChoiceItems(names, checkedIndex, (dialog, input, which, modes) -> {
                    // Picking the entry that was already checked changes nothing and shows no
                    // dialog.
                    if (initialIndex == which) return;
                    mPrefs.setLanguage(languages[which]);
                    DarkModeFlags.getInstance().setLanguageChanged(true);
                    mPrefs.setLanguageTag(DarkModeFlags.getInstance().getLanguageTag());
                    listItem.setSummary(LanguageNames.getLanguageName(languages[which], getString(R.string.T5)));
                    mAdapter.notifyItemChanged(position);
                    showConfirmDialog();
                });
        builder.show();
    }

    /**
     * Looks up the name of the stored user agent preset on an io thread and writes it into row 2's
     * summary. It runs after setItems and on every resume, and gives up quietly if the adapter or
     * the row is missing.
     */
    public final void loadHomepage() {
        io.reactivex.rxjava3.core.Single.fromCallable(() -> UserAgentUtils.getPresetName(requireContext(), mPrefs.getUserAgentPresetId()))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(newText -> {
                    if (mAdapter == null) return;
                    int index = indexOfItem(2);
                    if (index < 0) return;
                    ListItem item = itemAt(index);
                    if (item == null) return;
                    item.setSummary(newText);
                    mAdapter.notifyItemChanged(index);
                }, error -> {
                    Logger.error(error);
                });
    }

    /**
     * Starts two independent loads and patches rows 15 and 27 as each one finishes. The stored
     * values are read on the main thread before the loads start, so each result can be matched
     * against them; an unmatched value falls back to index 0.
     */
    public final void loadOptionLists() {
        Context context = requireContext().getApplicationContext();
        String oldLanguage = mPrefs.getInterfaceLanguage();
        String oldBrowser = mPrefs.getExternalBrowser();
        io.reactivex.rxjava3.core.Single.fromCallable(() -> loadLanguages(context))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(languages -> {
                    mOptionLists = languages;
                    mSelectedOption = 0;
                    // languages[0] holds the codes and languages[1] their labels, and
                    // mSelectedOption indexes both: if the stored language is the third code, it
                    // becomes 2 and row 15 shows languages[1][2].
                    for (int i = 0; i < languages[0].length; i++) {
                        if (languages[0][i].equals(oldLanguage)) {
                            mSelectedOption = i;
                            break;
                        }
                    }
                    updateItemValue(15, mOptionLists[1][mSelectedOption]);
                }, error -> {
                    Logger.error(error);
                });
        io.reactivex.rxjava3.core.Single.fromCallable(() -> loadBrowserApps(context))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(pairs -> {
                    // The list is refilled in place. loadBrowserApps always puts the default entry
                    // first, so index 0 exists even when no app matches.
                    mPairs.clear();
                    mPairs.addAll(pairs);
                    mSelectedPair = 0;
                    for (int i = 0; i < pairs.size(); i++) {
                        if (pairs.get(i).first.equals(oldBrowser)) {
                            mSelectedPair = i;
                            break;
                        }
                    }
                    // If the stored package is no longer installed or enabled, no pair matches and
                    // the row shows the default entry at index 0.
                    updateItemValue(27, mPairs.get(mSelectedPair).second);
                }, error -> {
                    Logger.error(error);
                });
    }

    public final String[][] loadLanguages(Context context) {
        // Delegates to the LanguageLoader singleton; loadOptionLists calls it on an io thread.
        return LanguageLoader.getInstance().getLanguages(context);
    }

    /**
     * The first pair is the default entry with an empty package name. It is followed by one pair
     * of package name and label for each enabled activity that resolves the video intent, so a
     * package with several such activities appears more than once.
     */
    public final List<androidx.core.util.Pair<String, String>> loadBrowserApps(Context context) {
        List<androidx.core.util.Pair<String, String>> result = new ArrayList<>();
        result.add(androidx.core.util.Pair.create("", context.getString(R.string.Ia)));
        // apps that can play this sample video are offered as external players
        Intent intent = IntentUtils.createVideoIntent(
                "https://file-examples.com/wp-content/uploads/2017/04/file_example_MP4_480_1_5MG.mp4", null);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            List<ResolveInfo> ris = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo info : ris) {
                ActivityInfo activityInfo = info.activityInfo;
                // Disabled activities are skipped and never reach the choice list.
                if (!activityInfo.enabled) continue;
                result.add(androidx.core.util.Pair.create(activityInfo.packageName, activityInfo.loadLabel(packageManager).toString()));
            }
        }
        return result;
    }

    /**
     * Writes the current last-backup text into row 35's summary; onResume calls it so the row
     * reflects backups made while this page was hidden.
     */
    public final void refreshTextItem() {
        if (mAdapter == null) return;
        int index = indexOfItem(35);
        if (index < 0) return;
        ListItem item = itemAt(index);
        if (item == null) return;
        item.setSummary(mPrefs.getLastBackupText());
        mAdapter.notifyItemChanged(index);
    }

    /**
     * Shows the text zoom as a percentage, so 120 becomes "120%"; Locale.ROOT keeps ASCII digits
     * in every locale.
     */
    public final void refreshPercentItem() {
        if (mAdapter == null) return;
        int index = indexOfItem(12);
        if (index < 0) return;
        ListItem item = itemAt(index);
        if (item == null) return;
        item.setSummary(String.format(Locale.ROOT, "%d%%", mPrefs.getTextZoom()));
        mAdapter.notifyItemChanged(index);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppAccessor.getAppFromContext(context).inject(this);
    }

    /**
     * Turns the stored tab mode into the count passed to applyTabLayout: 2 gives 10, 3 gives 1, 4
     * gives 0, and 1 or any other value keeps 2.
     */
    public final void applyTabMode() {
        int tabMode = mPrefs.getTabMode();
        int maxTabs = 2;
        switch (tabMode) {
            case 2:
                maxTabs = 10;
                break;
            case 3:
                maxTabs = 1;
                break;
            case 4:
                maxTabs = 0;
                break;
            default:
                break;
        }
        ConnectivityUtils.applyTabLayout(requireContext(), maxTabs);
    }
}
