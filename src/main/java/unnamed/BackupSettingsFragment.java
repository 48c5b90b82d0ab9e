/*
 * Builds and drives the top-level settings screen: a RecyclerView list of ActionItem3 and
 * CheckableItem rows, keyed by integer ids, that opens sub-screens, edits simple preferences
 * through dialogs, and runs backup, restore and HTML import/export. loadSettingItems fills the
 * list with placeholder values, and loadAsyncOptions and the refresh methods later patch single
 * rows found by id through findItemPosition and getItemAt. Slow work runs through AsyncRunner on
 * the io scheduler and reports back on the main scheduler, bracketed by the shared progress
 * dialog. An encrypted backup passes through backupFlags and backupPassword: showRestoreOptions
 * sets the flags, startBackup may ask for a password, and performBackup consumes both.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.storage.WebViewSettings;
import app.resources.ids.ArrayIds;
import logging.Logger;
import android.app.role.RoleManager;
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

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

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
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mark.via.data.backup2.ZipBackupManager;
import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import com.valmeno.support.widget.TitleBar;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class BackupSettingsFragment extends RecyclerListFragment {

    /**
     * Preference store read and written by nearly every row; it is used from onViewCreated onward,
     * so it must be populated by the injection in onAttach first.
     */
    public WebViewSettings settings;
    public FilterManager historyDb;
    public FileRepository dataStore;

    /**
     * Single shared progress dialog; null whenever no operation is showing progress, so
     * showProgressDialog and dismissProgressDialog always pair around one async task.
     */
    public DialogBuilder progressDialog = null;

    /**
     * Folder picker for the save location; a null uri means the user cancelled and nothing
     * changes.
     */
    public final ImagePickerLauncher chooseFileLauncher = registerLauncher(new OpenDocumentContract(), uri -> {
        if (uri == null) {
            return;
        }
        // Keeps read and write access to the chosen uri across restarts, so the stored path stays
        // usable after the picker's temporary grant ends.
        requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String uriString = uri.toString();
        settings.setDownloadPath(uriString);
        updateDownloadPath();
    });

    /**
     * Receives the outcome of the browser role request; only when the result's b() is 0 is row 24
     * given the da label and disabled through updateItemValue.
     */
    public final ImagePickerLauncher roleRequestLauncher = registerLauncher(new IntentPassthroughContract(), result -> {
        if (result.b() == 0) {
            updateItemValue(24, getString(ResourceIds7.resIdda));
        }
    });

    /**
     * Day stamp set in onViewCreated and appended to exported file names, for example
     * name_part_stamp.zip.
     */
    public String dateStamp = "";

    /**
     * Row 0 holds the stored keys and row 1 the matching display labels, index for index; starts
     * empty and is replaced first by a one-entry placeholder, then by loadChoices.
     */
    public String[][] choiceTable = new String[0][0];
    /**
     * Index into both rows of choiceTable for the current selection; kept in step by the row 15
     * dialog and by loadAsyncOptions.
     */
    public int choiceIndex = 0;
    public MultiTypeAdapter adapter;

    /**
     * Created lazily by getBackupManager and then reused for every backup and restore of this
     * fragment.
     */
    public ZipBackupManager backupManager = null;

    /**
     * Entries for row 27 whose id is the stored key and whose label is shown; entry 0 always has
     * an empty id and the default label.
     */
    public final List<BookmarkSnapshot> userAgentList = new ArrayList<>();
    public int userAgentIndex = 0;
    /**
     * Bit set choosing what a backup includes: option 0 maps to 2, 1 to 4, 2 to 8, 3 to 1 and 4 to
     * 0x20; 15 is the four default options together.
     */
    public int backupFlags = 0;

    /**
     * One-shot password handed from the password dialog to performBackup, which reads it and
     * resets it to null so it never leaks into a later export.
     */
    public String backupPassword;
    public final ResultCallback3 confirmDialogHelper = new BiometricAuthHelper(this);

    public final FileDownloader zipFileSaver = new FileDownloader(this, "application/zip");
    public final FemtodraytekInputStream documentPicker = new FemtodraytekInputStream(this);
    public final FileDownloader htmlFileSaver = new FileDownloader(this, "text/html");

    /**
     * Reuses an open dialog rather than stacking a second one; the dialog cannot be dismissed by
     * the user, so only dismissProgressDialog closes it.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
            return;
        }

        progressDialog = DialogBuilder.create(requireContext())
                .setProgressRes(ResourceIds7.resIdxi)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        // Dropping the reference makes the next showProgressDialog build a fresh dialog.
        progressDialog = null;
    }

    private void exportHtml() {
        // The file name joins two resource strings and dateStamp with underscores and ends in
        // .html.
        String name = requireContext().getResources().getString(ResourceIds7.resIdl1) + "_"
                + requireContext().getResources().getString(ResourceIds7.resIdi) + "_" + dateStamp + ".html";
        htmlFileSaver.download(name, this::writeHtmlFile);
    }

    /**
     * Writes the snapshot from dataStore to the chosen uri off the main thread; a null uri means
     * the save dialog was cancelled.
     */
    private void writeHtmlFile(Uri uri, String displayName) {
        if (uri == null) {
            return;
        }
        showProgressDialog();
        AsyncRunner.run(() -> {
            int exportCount = 0;
            try (OutputStream outputStream = UriStreams.openOutputStream(requireContext(), uri)) {
                // exportCount stays 0 if opening the stream or copying throws, which the
                // subscriber reports as a failure toast.
                exportCount = StreamCopier.copy(
                        outputStream,
                        BookmarkSnapshot.create(
                                dataStore.getSnapshotKey(),
                                dataStore.getSnapshotValue()));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return exportCount;
        }).subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(result -> {
                    dismissProgressDialog();
                    // A count of 0 means nothing was written; a negative count reaches neither
                    // branch and only closes the progress dialog.
                    if (result == 0) {
                        MessageUtils.showToast(requireContext(), ResourceIds7.resIdd9, ResourceIds10.resLowerF2);
                        return;
                    }
                    if (result > 0) {
                        // Without a display name the location cannot be shown, so a short toast
                        // replaces the alert that names the file.
                        if (displayName == null) {
                            MessageUtils.showToast(requireContext(), ResourceIds7.resIdW1, ResourceIds10.resLowerE0);
                            return;
                        }
                        MessageUtils.showAlertDialog(
                                requireContext(),
                                getString(ResourceIds7.resIdO3),
                                getString(ResourceIds7.resIdm5, displayName));
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    Logger.logException(throwable);
                });
    }

    /**
     * Builds the settings-search index for this screen: each entry pairs a row id with its title
     * resource, plus optional extra search keywords; the ids and their order mirror
     * loadSettingItems so a search hit can be located in the list.
     */
    public static List buildSettingItems(Context context) {
        SearchIndexBuilder builder = new SearchIndexBuilder(
                context,
                BackupSettingsFragment.class,
                new int[]{ResourceIds7.resIdOc});
        builder.add(26, ResourceIds7.resIdSd);
        // This entry points at another fragment by a string key instead of a bare id, with extra
        // keywords that match user-agent searches.
        builder.addWithKeywords("mark.via.settings.site.UserAgentSettingsFragment.1", 2, ResourceIds7.resIdJ0, "UA", "user agent", "浏览器标识");
        builder.add(3, ResourceIds7.resIdu2);
        builder.add(4, ResourceIds7.resIdK1);
        builder.add(5, ResourceIds7.resIded);
        builder.add(36, ResourceIds7.resIdza);
        builder.add(6, ResourceIds7.resIdU);
        builder.add(30, ResourceIds7.resIdjb);
        builder.add(32, ResourceIds7.resIdch);
        builder.add(28, ResourceIds7.resIdm3);
        builder.add(37, ResourceIds7.resIdl3);
        builder.add(9, ResourceIds7.resIdL7, "language");
        builder.add(10, ResourceIds7.resIdI6);
        builder.add(31, ResourceIds7.resIdwc);
        builder.add(34, ResourceIds7.resIdY0);
        builder.add(13, ResourceIds7.resIdha);
        builder.add(14, ResourceIds7.resIde4, "下载目录", "下载路径", "download directory");
        builder.add(15, ResourceIds7.resIdG0);
        builder.add(27, ResourceIds7.resIdu5);
        builder.add(18, ResourceIds7.resIdv2);
        builder.add(35, ResourceIds7.resIdb6);
        builder.add(19, ResourceIds7.resIdPc);
        builder.add(20, ResourceIds7.resIdc7);
        builder.add(21, ResourceIds7.resIdX6);
        builder.add(22, ResourceIds7.resIdn5);
        builder.add(23, ResourceIds7.resIdLb, "恢复标签", "保留标签");
        builder.add(33, ResourceIds7.resIdZc);
        builder.add(24, ResourceIds7.resIdJc);
        return builder.build();
    }

    /**
     * Rebuilds every row from the current settings; rows whose values load slowly (15 and 27) get
     * placeholder values here, and loadAsyncOptions replaces them later.
     */
    private void loadSettingItems() {
        List<Object> items = new ArrayList<>();
        items.add(new ActionItem3(26, getString(ResourceIds7.resIdSd)));
        items.add(new ActionItem3(2, getString(ResourceIds7.resIdJ0)));
        items.add(new ActionItem3(3, getString(ResourceIds7.resIdu2)));
        items.add(new ActionItem3(4, getString(ResourceIds7.resIdK1)));
        items.add(new ActionItem3(5, getString(ResourceIds7.resIded)));
        items.add(new ActionItem3(36, getString(ResourceIds7.resIdza)));
        items.add(new ActionItem3(6, getString(ResourceIds7.resIdU)));
        items.add(new ActionItem3(30, getString(ResourceIds7.resIdjb)));
        items.add(new ActionItem3(32, getString(ResourceIds7.resIdch)));
        items.add(new ActionItem3(28, getString(ResourceIds7.resIdm3)));
        items.add(new ActionItem3(37, getString(ResourceIds7.resIdl3)));
        items.add(new ActionItem3(9, getString(ResourceIds7.resIdL7), LanguageUtils.getLanguageLabel(settings.getLanguage(), getString(ResourceIds7.resIdY5))));
        String homepage = settings.getHomeUrl();
        // The special about:home value is shown through the t3 label rather than as raw text; any
        // other homepage is shown as stored.
        items.add(new ActionItem3(10, getString(ResourceIds7.resIdI6), "about:home".equals(homepage) ? getString(ResourceIds7.resIdt3) : homepage));
        items.add(new ActionItem3(31, getString(ResourceIds7.resIdwc)));
        items.add(new ActionItem3(34, getString(ResourceIds7.resIdY0)));

        boolean systemDarkMode = ThemeUtils.isSystemDarkMode(requireContext());
        // The label index is the stored night mode minus one only when system dark mode is
        // reported; otherwise the first theme option label is used. For example stored mode 3
        // gives label index 2.
        int nightModeIndex = systemDarkMode ? settings.getNightMode() - 1 : 0;
        ActionItem3 themeItem = new ActionItem3(13, getString(ResourceIds7.resIdha), ColorUtils2.getOptionLabel(requireContext(), ArrayIds.themeModes, nightModeIndex));
        themeItem.setEnabled(!systemDarkMode);
        items.add(themeItem);

        items.add(new ActionItem3(14, getString(ResourceIds7.resIde4), settings.getDownloadDirectoryLabel(requireContext())));

        // Placeholder choices until the real list is loaded asynchronously
        choiceTable = new String[][]{{""}, {getString(ResourceIds7.resIdZ1)}};
        // Index 0 points at the placeholder, so the row shows the Z1 label until the real table
        // arrives.
        choiceIndex = 0;
        ActionItem3 localeItem = new ActionItem3(15, getString(ResourceIds7.resIdG0), choiceTable[1][choiceIndex]);
        localeItem.setEnabled(true);
        items.add(localeItem);

        // Clearing first keeps the list from growing on each reload; index 0 then refers to the
        // single placeholder entry.
        userAgentList.clear();
        userAgentList.add(BookmarkSnapshot.create("", getString(ResourceIds7.resIdSa)));
        userAgentIndex = 0;
        ActionItem3 userAgentItem = new ActionItem3(27, getString(ResourceIds7.resIdu5), (String) userAgentList.get(userAgentIndex).label);
        userAgentItem.setEnabled(true);
        items.add(userAgentItem);

        items.add(new ActionItem3(18, getString(ResourceIds7.resIdv2)));
        items.add(new ActionItem3(35, getString(ResourceIds7.resIdb6), settings.getStoredValue()));
        items.add(new ActionItem3(19, getString(ResourceIds7.resIdPc), getString(ResourceIds7.resIdU9)));
        items.add(new ActionItem3(20, getString(ResourceIds7.resIdc7)));
        items.add(new ActionItem3(21, getString(ResourceIds7.resIdX6)));
        items.add(new ActionItem3(22, getString(ResourceIds7.resIdn5), getString(ResourceIds7.resIdo5)));
        items.add(new ActionItem3(23, getString(ResourceIds7.resIdLb), ColorUtils2.getOptionLabel(requireContext(), ArrayIds.tabRestoreModes, settings.getTabRestoreMode())));
        items.add(new CheckableItem(33, getString(ResourceIds7.resIdZc), getString(ResourceIds7.resIdad), settings.getPreference().getValue()));
        items.add(new ActionItem3(24, getString(ResourceIds7.resIdJc)));

        // Replaces the whole list, so the adapter must already exist; onViewCreated creates it
        // before calling this.
        adapter.submitList(items);
        adapter.notifyDataSetChanged();
        // These refreshes look rows up by id and would find nothing before submitList, so they
        // must run after it.
        refreshSearchItem();
        refreshProgressItem();
    }

    /**
     * Only the row with id 33 reacts; its checked state is flipped and written back through the
     * Preference object before the row is redrawn.
     */
    private void onToggleItem(View view, int position, CheckableItem item) {
        if (item.getId() == 33) {
            item.setChecked(!item.isChecked());
            Preference preference = settings.getPreference();
            preference.setEnabled(item.isChecked());
            settings.savePreference(preference);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Dispatches a row tap by the item's id: most ids open a sub-fragment, and the rest show a
     * dialog that edits one setting and then redraws only the tapped row at position.
     */
    private void onItemClick(View view, int position, ActionItem3 item) {
        switch (item.getId()) {
            case 2:
                FragmentUtils.open(this, UserAgentFragment.class);
                break;
            case 3:
                BookmarkActions.importBookmarks(
                        requireContext(),
                        settings,
                        AppServices.getUpdateChecker().getClient(),
                        AppServices.getHistoryManager());
                break;
            case 4:
                FragmentUtils.open(this, GeneralSettingsFragment.class);
                break;
            case 5:
                FragmentUtils.open(this, SiteSettingsFragment.class);
                break;
            case 6:
                FragmentUtils.open(this, SettingsListFragment2.class);
                break;
            case 9:
                showSearchEngineDialog(item, position);
                break;
            case 10:
                showHomepageDialog(item, position);
                break;
            case 11:
                FragmentUtils.open(this, WebSettingsFragment.class);
                break;
            case 12:
                openDataSettings(item, position);
                break;
            case 13:
                DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds7.resIdha)
                        .setSingleChoiceRes(ArrayIds.themeModes, settings.getNightMode() - 1, (dialog, which, data) -> {
                            settings.setNightMode(which + 1);
                            item.setValue(ColorUtils2.getOptionLabel(requireContext(), ArrayIds.themeModes, which));
                            adapter.notifyItemChanged(position);
                            // The new mode is applied immediately after saving, so the theme
                            // changes without a restart.
                            applyNightMode();
                        })
                        .show();
                break;
            case 14:
                chooseSaveLocation();
                break;
            case 15:
                DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds7.resIdG0)
                        .setSingleChoiceItems(choiceTable[1], choiceIndex, (dialog, which, data) -> {
                            // The dialog index selects a label in row 1, but the key saved is the
                            // entry at the same index in row 0.
                            settings.setChoiceKey(choiceTable[0][which]);
                            item.setValue(choiceTable[1][which]);
                            adapter.notifyItemChanged(position);
                            choiceIndex = which;
                        })
                        .show();
                break;
            case 18:
                BookmarkActions.clearHistory(requireContext(), settings);
                break;
            case 19:
                FragmentUtils.open(this, ShortcutSettingsFragment.class);
                break;
            case 20:
                DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds7.resIdc7)
                        .setList(Arrays.asList(
                                new DialogBuilder.ListItem(0, getString(ResourceIds7.resIdl5), ResourceIds10.resLowerE0),
                                new DialogBuilder.ListItem(1, getString(ResourceIds7.resIdW6), ResourceIds10.resUpperE0)
                        ), (dialog, which, data) -> {
                            if (which == 0) {
                                exportHtml();
                            } else if (which == 1) {
                                pickHtmlForImport();
                            }
                        })
                        .show();
                break;
            case 21:
                pickImportFile();
                break;
            case 22:
                // Preselects the default flags, so if the options dialog is cancelled backupFlags
                // keeps the value 15.
                backupFlags = 15;
                showRestoreOptions();
                break;
            case 23:
                DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds7.resIdLb)
                        .setSingleChoiceRes(ArrayIds.tabRestoreModes, settings.getTabRestoreMode(), (dialog, which, data) -> {
                            settings.setTabRestoreMode(which);
                            item.setValue(ColorUtils2.getOptionLabel(requireContext(), ArrayIds.tabRestoreModes, which));
                            adapter.notifyItemChanged(position);
                            // Any option other than the first also shows the Nb hint toast.
                            if (which != 0) {
                                MessageUtils.showToast(requireContext(), ResourceIds7.resIdNb, ResourceIds10.resUpperF0);
                            }
                        })
                        .show();
                break;
            case 24:
                requestDefaultBrowser(item);
                break;
            case 25:
                showClearDataOptions();
                break;
            case 26:
                FragmentUtils.open(this, PrivacySettingsFragment.class);
                break;
            case 27:
                // The dialog shows labels while the saved value is the matching entry's id, so
                // both are read from the same userAgentList index.
                String[] userAgentLabels = new String[userAgentList.size()];
                for (int i = 0; i < userAgentLabels.length; i++) {
                    userAgentLabels[i] = (String) userAgentList.get(i).label;
                }
                DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds7.resIdu5)
                        .setMessageRes(ResourceIds7.resIdv5)
                        .setSingleChoiceItems(userAgentLabels, userAgentIndex, (dialog, which, data) -> {
                            // Saves the entry's id; entry 0 has an empty id.
                            settings.setUserAgentString((String) userAgentList.get(which).id);
                            item.setValue((String) userAgentList.get(which).label);
                            adapter.notifyItemChanged(position);
                            userAgentIndex = which;
                        })
                        .show();
                break;
            case 28:
                FragmentUtils.open(this, MenuEditorFragment.class);
                break;
            case 30:
                FragmentUtils.open(this, AdvancedSettingsFragment.class);
                break;
            case 31:
                FragmentUtils.open(this, SettingsListFragment.class);
                break;
            case 32:
                FragmentUtils.open(this, SettingsFragment2.class);
                break;
            case 34:
                FragmentUtils.open(this, SearchSettingsFragment.class);
                break;
            case 35:
                FragmentUtils.open(this, DataSettingsFragment.class);
                break;
            case 36:
                FragmentUtils.open(this, SettingsBackupFragment.class);
                break;
            case 37:
                FragmentUtils.open(this, ToolbarItemsFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the language choices from LanguageUtils plus an empty key for the default entry;
     * sorting the keys puts the empty key first. The current language's position is preselected,
     * or 0 when it is not found.
     */
    public final void showSearchEngineDialog(ActionItem3 item, int position) {
        Map<String, String> languageMap = LanguageUtils.getLanguageMap();
        languageMap.put("", getString(ResourceIds7.resIdY5));
        String[] languageCodes = languageMap.keySet().toArray(new String[0]);
        Arrays.sort(languageCodes);
        String[] languageLabels = new String[languageCodes.length];
        String currentLanguage = settings.getLanguage();
        int selectedIndex = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(currentLanguage)) {
                selectedIndex = i;
            }
            languageLabels[i] = languageMap.get(languageCodes[i]);
        }

        int finalSelectedIndex = selectedIndex;
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.resIdL7)
                .setSingleChoiceItems(languageLabels, finalSelectedIndex, (dialog, which, data) -> {
                    // Picking the already selected entry returns without saving or showing the
                    // follow-up dialog.
                    if (finalSelectedIndex == which) {
                        return;
                    }

                    settings.setLanguage(languageCodes[which]);
                    // Sets option flags in DarkModeFlags and then copies its combined value into
                    // settings, so the mask is stored alongside the new language.
                    DarkModeFlags.getInstance().setOptionOneAndFour(true);
                    settings.setOptionMask(DarkModeFlags.getInstance().getOptionValue());
                    item.setValue(LanguageUtils.getLanguageLabel(languageCodes[which], getString(ResourceIds7.resIdY5)));
                    adapter.notifyItemChanged(position);
                    // After a real change, a second dialog is shown about applying the new
                    // language.
                    showAppLanguageDialog();
                })
                .show();
    }

    /**
     * Prompts for a homepage address prefilled with initialValue; the input is normalized and
     * saved only if the result contains "://", otherwise the dialog's OK does nothing.
     */
    public final void showEditUrlDialog(ActionItem3 item, int position, String initialValue) {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.resIdtg)
                .addEditTextHint(initialValue, getString(ResourceIds7.resIdtg), 3)
                .setCheckButtonRes(android.R.string.ok, (dialog, data) -> {
                    // Returns early when ColorUtils2.containsValue reports a match for the entered
                    // texts and 1, before any normalization.
                    if (ColorUtils2.containsValue(data.texts, 1)) {
                        return;
                    }
                    String url = UrlHelper.INSTANCE.sanitizeUrl(data.texts[0], null);
                    if (url.contains("://")) {
                        settings.setHomepage(url);
                        item.setValue(url);
                        DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
                        adapter.notifyItemChanged(position);
                    }
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void showHomepageDialog(ActionItem3 item, int position) {
        String currentHomepage = settings.getHomeUrl();
        // selectedIndex is 1 when the homepage is about:home; the dialog is given selectedIndex ^
        // 1, so about:home preselects option 0 and a custom address preselects option 1.
        int selectedIndex = "about:home".equals(currentHomepage) ? 1 : 0;
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.resIdI6)
                .setSingleChoiceRes(ArrayIds.homepageChoices, selectedIndex ^ 1, (dialog, which, data) -> {
                    String homepage = currentHomepage;
                    // Option 1 opens the address editor: prefilled with DEFAULT_HOME_PAGE when
                    // about:home was current (selectedIndex 1), otherwise with the current custom
                    // address.
                    if (which == 1) {
                        if (selectedIndex != 0) {
                            homepage = DefaultUrls.DEFAULT_HOME_PAGE;
                        }
                        showEditUrlDialog(item, position, homepage);
                        return;
                    }

                    // Option 0 switches back to about:home and shows the t3 label instead of the
                    // raw value.
                    settings.setHomepage("about:home");
                    item.setValue(getString(ResourceIds7.resIdt3));
                    adapter.notifyItemChanged(position);
                    DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
                })
                .show();
    }

    /**
     * On Android 10 and later with the browser role available, either reports that the role is
     * already held or asks for it; every other path, including a failed launch or a row that
     * already has an intent, falls back to the system default-browser settings.
     */
    public final void requestDefaultBrowser(ActionItem3 item) {
        Context context = requireContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager != null
                    && roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)) {
                if (roleManager.isRoleHeld(RoleManager.ROLE_BROWSER)) {
                    // Clears and disables row 24, since there is nothing left to request.
                    updateItemValue(24, null);
                    MessageUtils.showToast(context, ResourceIds7.resIdh1, ResourceIds10.resLowerN0);
                    return;
                }
                // The role request is only launched when the row carries no intent; the result
                // arrives in roleRequestLauncher.
                if (item.getIntent() == null) {
                    try {
                        roleRequestLauncher.launch(roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER));
                        return;
                    } catch (ActivityNotFoundException | SecurityException e) {
                        Logger.logException(e);
                    }
                }
            }
        }

        IntentUtils.openDefaultBrowserSettings(context);
    }

    /**
     * The confirm button only hides the keyboard through BuildConfig; cancel just closes the
     * dialog.
     */
    public final void showAppLanguageDialog() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.resIdL7)
                .setMessageRes(ResourceIds7.resIdJb)
                .setCheckButtonRes(ResourceIds7.resIdd3, (dialog, data) -> BuildConfig.hideKeyboard(requireContext()))
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the folder picker, starting at the stored location when it is a uri string; a plain
     * path starts the picker with no initial location.
     */
    public final void openSavePicker() {
        String downloadPath = settings.getDownloadPath();
        try {
            if (UriStreams.isUriString(downloadPath)) {
                chooseFileLauncher.launch(Uri.parse(downloadPath));
            } else {
                chooseFileLauncher.launch(null);
            }
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    public final void openDataSettings(ActionItem3 item, int position) {
        FragmentUtils.open(this, FontSizeFragment.class);
    }

    /**
     * Turns the stored bit mask into checked indices for a five-item multi-choice dialog and turns
     * the confirmed choice back into a mask. Example: mask 5 has bits 0 and 2, so labels 0 and 2
     * start checked.
     */
    public final void showClearDataOptions() {
        String[] labels = {
                getString(ResourceIds7.resIdVd),
                getString(ResourceIds7.resIdi),
                getString(ResourceIds7.resIdCg),
                getString(ResourceIds7.resIdL),
                getString(ResourceIds7.resIdgc)
        };
        int mask = settings.getClearFlags();
        // Sized 10 but only the first count slots are used; Arrays.copyOf below trims it to
        // exactly the checked indices.
        int[] checked = new int[10];
        int count = 0;
        for (int i = 0; i < labels.length; i++) {
            if ((mask & (1 << i)) != 0) {
                checked[count++] = i;
            }
        }

        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds7.resIdGg))
                .setMessage(getString(ResourceIds7.resIdD8))
                .setMultiChoice(labels, Arrays.copyOf(checked, count))
                .setCheckButtonRes(android.R.string.ok, (dialog, data) -> {
                    // Sums 1 << index over the checked items, e.g. indices 1 and 3 give 2 + 8 =
                    // 10; with nothing checked the saved mask is 0.
                    int value = 0;
                    if (data.checkedIndices != null && data.checkedIndices.length > 0) {
                        for (int index : data.checkedIndices) {
                            value += (1 << index);
                        }
                    }
                    settings.setClearFlags(value);
                    DarkModeFlags.getInstance().setOptionOne(true);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Redraws row 14 with the display form of the current download path; does nothing if that row
     * is not in the list.
     */
    public final void updateDownloadPath() {
        int position = findItemPosition(14);
        ActionItem3 item = getItemAt(position);
        if (item == null) {
            return;
        }
        item.setValue(settings.getDownloadDirectoryLabel(requireContext()));
        adapter.notifyItemChanged(position);
    }

    /**
     * Sets a row's value by id and disables it; does nothing before the adapter exists or when no
     * such row is present, so it is safe to call from late async callbacks.
     */
    public final void updateItemValue(int itemId, String value) {
        if (adapter == null) {
            return;
        }

        int position = findItemPosition(itemId);
        if (position < 0) {
            return;
        }

        ActionItem3 item = getItemAt(position);
        if (item != null) {
            item.setValue(value);
            item.setEnabled(false);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The async options and single-row refreshes run on every resume, so values changed in
     * sub-screens appear when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAsyncOptions();
        refreshSearchItem();
        refreshProgressItem();
        refreshDirectoryItem();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Captured once per view creation, so file names use the date the screen was opened.
        dateStamp = DateUtils2.today();
        // The adapter starts empty and is given rows only after both item types are registered;
        // loadSettingItems must come last.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        adapter.register(ActionItem3.class, new FaviconAdapter(this::onItemClick));
        adapter.register(CheckableItem.class, new ToggleItemAdapter(this::onToggleItem));

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // No item animator, so the frequent single-row notifyItemChanged calls redraw without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
        loadSettingItems();
    }

    /**
     * Scans the ZIP entries and returns true at the first non-directory entry whose name ends in
     * .enc; a null uri, a read error, or a file with no such entry all give false.
     */
    public final boolean isEncryptedZip(Uri uri) {
        if (uri == null) {
            return false;
        }

        try (ZipInputStream zipInputStream = new ZipInputStream(UriStreams.openInputStream(requireContext(), uri))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().endsWith(".enc")) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * When the stored path equals Environment.DIRECTORY_DOWNLOADS the picker opens straight away;
     * otherwise a two-item dialog offers resetting the path to null (item 0) or picking a new
     * folder.
     */
    public final void chooseSaveLocation() {
        String downloadPath = settings.getDownloadPath();
        if (Environment.DIRECTORY_DOWNLOADS.equals(downloadPath)) {
            openSavePicker();
            return;
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.resIde4)
                .setItems(new String[]{
                        getString(ResourceIds7.resIdx),
                        getString(ResourceIds7.resIdj)
                }, (dialog, which, data) -> {
                    if (which == 0) {
                        settings.setDownloadPath(null);
                        updateDownloadPath();
                    } else {
                        openSavePicker();
                    }
                })
                .show();
    }

    @Override
    public void onCreateToolbar(TitleBar toolbar) {
        super.onCreateToolbar(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.resIdOc);
    }

    /**
     * Builds name_part_stamp.zip from two resource strings and dateStamp; zipFileSaver then hands
     * the chosen uri and display name to performBackup.
     */
    public final void startZipExport() {
        String name = getString(ResourceIds7.resIdl1) + "_" + getString(ResourceIds7.resIdp3) + "_" + dateStamp + ".zip";
        zipFileSaver.download(name, this::performBackup);
    }

    /**
     * Five options with the first four checked by default; on OK the checked indices are mapped to
     * backupFlags bits and a backup starts only if at least one bit survives.
     */
    public final void showRestoreOptions() {
        String[] labels = {
                getString(ResourceIds7.resIdi),
                getString(ResourceIds7.resIdVd),
                getString(ResourceIds7.resIdL),
                getString(ResourceIds7.resIdKc),
                getString(ResourceIds7.resIdEa)
        };
        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds7.resIdn5))
                .setMultiChoice(labels, new int[]{0, 1, 2, 3})
                .setCheckButtonRes(android.R.string.ok, (dialog, data) -> {
                    // Confirming with nothing checked does nothing and leaves backupFlags as it
                    // was.
                    if (data.checkedIndices == null || data.checkedIndices.length == 0) {
                        return;
                    }

                    // Rebuilt from scratch so only the options checked now count. Example: options
                    // 0, 2 and 4 give 2 | 8 | 0x20 = 0x2A.
                    backupFlags = 0;
                    for (int value : data.checkedIndices) {
                        if (value != 0) {
                            if (value != 1) {
                                if (value != 2) {
                                    if (value != 3) {
                                        if (value == 4) {
                                            backupFlags |= 0x20;
                                        }
                                    } else {
                                        backupFlags |= 1;
                                    }
                                } else {
                                    backupFlags |= 8;
                                }
                            } else {
                                backupFlags |= 4;
                            }
                        } else {
                            backupFlags |= 2;
                        }
                    }

                    // Option 4 is dropped whenever the search manager reports it is enabled, so
                    // checking only option 4 then starts no backup at all.
                    if ((backupFlags & 0x20) != 0
                            && AppServices.getSearchManager().isEnabled()) {
                        backupFlags &= ~0x20;
                    }

                    if (backupFlags != 0) {
                        startBackup();
                    }
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Writes the backup described by backupFlags to the chosen uri; a null uri means the save
     * dialog was cancelled, and in that case backupPassword is left untouched.
     */
    public final void performBackup(Uri uri, String displayName) {
        if (uri == null) {
            return;
        }

        // Read into a local and cleared before the async work starts, so the password is used by
        // exactly one backup.
        String password = backupPassword;
        backupPassword = null;
        showProgressDialog();
        AsyncRunner.run(() -> {
            String tempPath = FileUtils.createTempPath(requireContext(), "temp", UUID.randomUUID().toString() + ".zip");
            ZipBackupManager backupManager = getBackupManager();
            // The backup is written to a uniquely named temporary file first and then copied to
            // the destination; if no temp path is available or that write fails, it is streamed
            // directly to the destination instead.
            if (tempPath != null && backupManager.backupToFile(new File(tempPath), backupFlags, password)) {
                return UriStreams.copyUri(requireContext(), Uri.fromFile(new File(tempPath)), uri);
            }

            return backupManager.backupToStream(UriStreams.openOutputStream(requireContext(), uri), backupFlags, password);
        }).subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(success -> {
                    dismissProgressDialog();
                    // A failed backup only closes the progress dialog; nothing else is shown.
                    if (!success) {
                        return;
                    }

                    // With a display name the user gets an alert naming the file; without one, a
                    // short toast.
                    if (displayName != null) {
                        MessageUtils.showAlert(
                                requireContext(),
                                ResourceIds7.resIdO3,
                                requireContext().getString(ResourceIds7.resIdp5, displayName));
                        return;
                    }
                    MessageUtils.showToast(requireContext(), ResourceIds7.resIdo3, ResourceIds10.resLowerE0);
                }, throwable -> {
                    dismissProgressDialog();
                    Logger.logException(throwable);
                });
    }

    /**
     * Exports straight away unless bit 0x20 is set; in that case confirmDialogHelper runs first
     * and, on success, EncryptedRestoreCallback asks for the password and then calls
     * startZipExport itself.
     */
    public final void startBackup() {
        // Flag 0x20 needs confirmation and a password before exporting
        if ((backupFlags & 0x20) == 0) {
            startZipExport();
            return;
        }

        confirmDialogHelper.onResult(
                getString(ResourceIds7.resIdn5),
                getString(ResourceIds7.resIdHh),
                new EncryptedRestoreCallback(this, requireContext()));
    }

    /**
     * Created on first use, which may be on the io thread inside performBackup or restoreBackup,
     * and then cached in backupManager.
     */
    public ZipBackupManager getBackupManager() {
        if (backupManager == null) {
            backupManager = new ZipBackupManager(
                    requireContext(),
                    settings,
                    AppServices.getHistoryManager(),
                    historyDb,
                    ProfileHolder.getInstance().getProfile(),
                    AppServices.getWebViewFactory(),
                    AppServices.getCookieManager(),
                    AppServices.getSearchManager());
        }
        return backupManager;
    }

    /**
     * Linear search over the adapter's current rows; only ActionItem3 rows can match, so a
     * CheckableItem id such as 33 always gives -1, as does an id that is absent.
     */
    public final int findItemPosition(int itemId) {
        List<Object> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof ActionItem3 && ((ActionItem3) item).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null instead of throwing for a negative or out-of-range position or a row of another
     * type, so callers can pass findItemPosition's -1 directly.
     */
    public final ActionItem3 getItemAt(int position) {
        List<Object> items = adapter.getItems();
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof ActionItem3)) {
            return null;
        }
        return (ActionItem3) items.get(position);
    }

    /**
     * Only text/html files can be chosen; the result is passed to importSettingsFromStream.
     */
    private void pickHtmlForImport() {
        documentPicker.launch(new String[]{"text/html"}, this::importSettingsFromStream);
    }

    /**
     * Reads a snapshot from the chosen file and imports it through dataStore off the main thread;
     * a null uri means the picker was cancelled.
     */
    public final void importSettingsFromStream(Uri uri) {
        if (uri == null) {
            return;
        }

        showProgressDialog();
        AsyncRunner.run(() -> {
            // Stays 0 if opening, reading or importing throws, which is then reported as a failure
            // toast.
            int importCount = 0;
            try (InputStream inputStream = UriStreams.openInputStream(requireContext(), uri)) {
                importCount = dataStore.importSnapshot(StreamCopier.readSnapshot(inputStream));
            } catch (Exception e) {
                Logger.logException(e);
            }

            return importCount;
        }).subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .subscribe(result -> {
                    dismissProgressDialog();
                    // A positive count is shown in a snackbar with the number imported; 0 or less
                    // falls through to the failure toast.
                    if (result > 0) {
                        MessageUtils.showSnackbar(
                                requireContext(),
                                getString(ResourceIds7.resIdX1, result),
                                ResourceIds10.resUpperE0);
                        return;
                    }

                    MessageUtils.showToast(requireContext(), ResourceIds7.resIdV6, ResourceIds10.resLowerF2);
                }, throwable -> {
                    dismissProgressDialog();
                    Logger.logException(throwable);
                });
    }

    /**
     * Accepts plain-text and ZIP files; handleImportUri decides whether a password is needed.
     */
    public final void pickImportFile() {
        documentPicker.launch(new String[]{"text/plain", "application/zip"}, this::handleImportUri);
    }

    /**
     * A file without .enc entries, including a null or unreadable uri, goes straight to
     * restoreBackup with no password; an encrypted archive first prompts for one.
     */
    public final void handleImportUri(Uri uri) {
        if (!isEncryptedZip(uri)) {
            restoreBackup(uri, null);
            return;
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.resIdAa)
                .setMessageRes(ResourceIds7.resIdBa)
                .addEditTextHint("", getString(ResourceIds7.resIdA6), 1)
                .setCheckButtonRes(android.R.string.ok, (dialog, data) -> {
                    // The typed password is passed through StringUtils.transform with a fixed key
                    // before use, the same call the backup side uses, so the two sides must keep
                    // the same transform and key.
                    String password = StringUtils.transform(data.texts[0], "3_=cZHGxZ#FZgZA@");
                    restoreBackup(uri, password);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Restores from a ZIP archive or a text export off the main thread; the async result is a
     * string resource id that is shown as a toast and also decides whether the screen reloads.
     */
    public final void restoreBackup(Uri uri, String password) {
        if (uri == null) {
            return;
        }

        showProgressDialog();
        AsyncRunner.run(() -> {
            String fileName = UriStreams.getDisplayName(requireContext(), uri);
            long fileSize = UriStreams.getFileSize(requireContext(), uri);
            // An unknown name or a size of 0 or less (unknown or empty) fails at once with the Z6
            // message.
            if (fileName == null || fileSize <= 0L) {
                return ResourceIds7.resIdZ6;
            }

            // Files over 64 MiB are rejected
            if (fileSize > 64 * 1024 * 1024L) {
                return ResourceIds7.resIda7;
            }

            // The file type is chosen by name alone, compared case-insensitively, so Backup.ZIP
            // also counts as an archive.
            if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                String tempPath = FileUtils.createTempPath(requireContext(), "temp", UUID.randomUUID().toString() + ".zip");
                Uri safeUri = tempPath == null ? null : Uri.fromFile(new File(tempPath));
                // The archive is restored from a private temporary copy when the copy succeeds;
                // otherwise safeUri is null and the original uri is read directly.
                if (safeUri != null && !UriStreams.copyUri(requireContext(), uri, Uri.fromFile(new File(tempPath)))) {
                    safeUri = null;
                }

                ZipBackupManager.RestoreResult result = getBackupManager().restore(UriStreams.openInputStream(
                        requireContext(),
                        safeUri != null ? safeUri : uri), password);
                // ENCRYPTED_DATA_SKIPPED gets its own Y6 message but still triggers the reload
                // below, like a full success.
                if (result == ZipBackupManager.RestoreResult.ENCRYPTED_DATA_SKIPPED) {
                    return ResourceIds7.resIdY6;
                }

                return result == ZipBackupManager.RestoreResult.SUCCESS ? ResourceIds7.resIdb7 : ResourceIds7.resIdZ6;
            }

            // Any file not named .zip is read as text; lines are joined with no separator, so line
            // breaks in the export are dropped before parsing.
            StringBuilder content = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(UriStreams.openInputStream(requireContext(), uri)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            boolean imported = RestoreHelper.restoreFromText(
                    settings,
                    AppServices.getHistoryManager(),
                    AppServices.getWebViewFactory(),
                    historyDb,
                    ProfileHolder.getInstance().getProfile(),
                    AppServices.getCookieManager(),
                    content.toString());
            return imported ? ResourceIds7.resIdb7 : ResourceIds7.resIdZ6;
        }).subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .subscribe(result -> {
                    dismissProgressDialog();
                    MessageUtils.showToast(
                            requireContext(),
                            result,
                            result == ResourceIds7.resIdb7 ? ResourceIds10.resUpperE0 : ResourceIds10.resLowerF2);
                    // After a full or partial restore, all rows are rebuilt and the async options
                    // reloaded so the screen shows the restored values.
                    if (result == ResourceIds7.resIdb7 || result == ResourceIds7.resIdY6) {
                        loadSettingItems();
                        loadAsyncOptions();
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    Logger.logException(throwable);
                });
    }

    /**
     * Captures the stored keys first, then loads the choice table and the browser list on the io
     * thread; each result replaces its placeholder, selects the entry whose key matches the stored
     * one (or 0), and redraws row 15 or 27.
     */
    public final void loadAsyncOptions() {
        Context context = requireContext();
        String choiceKey = settings.getChoiceKey();
        String userAgentId = settings.getSelectedUserAgentKey();

        AsyncRunner.run(() -> loadChoices(context))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .subscribe(choices -> {
                    choiceTable = choices;
                    choiceIndex = 0;
                    // A stored key that is not in row 0 keeps index 0.
                    for (int i = 0; i < choiceTable[0].length; i++) {
                        if (choiceTable[0][i].equals(choiceKey)) {
                            choiceIndex = i;
                            break;
                        }
                    }
                    // Shows the label at the matched index; updateItemValue also disables the row.
                    updateItemValue(15, choiceTable[1][choiceIndex]);
                }, throwable -> Logger.logException(throwable));

        AsyncRunner.run(() -> loadBrowserApps(context))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .subscribe(entries -> {
                    // Entry 0 of the loaded list is always the default entry, so index 0 is a
                    // valid fallback when no id matches.
                    userAgentList.clear();
                    userAgentList.addAll(entries);
                    userAgentIndex = 0;
                    for (int i = 0; i < entries.size(); i++) {
                        if (((String) entries.get(i).id).equals(userAgentId)) {
                            userAgentIndex = i;
                            break;
                        }
                    }
                    updateItemValue(27, (String) userAgentList.get(userAgentIndex).label);
                }, throwable -> Logger.logException(throwable));
    }

    public final String[][] loadChoices(Context context) {
        return LocaleProvider.getInstance().getLocaleChoices(context);
    }

    /**
     * Lists enabled activities that can handle a browse intent for a fixed web address, each as an
     * entry with the package name as id and the app label as label, after a first default entry
     * with an empty id.
     */
    public final List<BookmarkSnapshot> loadBrowserApps(Context context) {
        List<BookmarkSnapshot> items = new ArrayList<>();
        items.add(BookmarkSnapshot.create("", context.getString(ResourceIds7.resIdSa)));
        Intent intent = IntentFactory.createBrowseIntent(
                "https://file-examples.com/wp-content/uploads/2017/04/file_example_MP4_480_1_5MG.mp4",
                null);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            // Without a package manager only the default entry is returned.
            return items;
        }

        List<ResolveInfo> handlers = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo handler : handlers) {
            ActivityInfo activityInfo = handler.activityInfo;
            if (!activityInfo.enabled) {
                continue;
            }
            items.add(BookmarkSnapshot.create(activityInfo.packageName, activityInfo.loadLabel(packageManager).toString()));
        }
        return items;
    }

    /**
     * Maps the stored night mode to the value passed to ThemeUtils.applyMode: 2 gives 10, 3 gives
     * 1, 4 gives 0, and any other value gives 2.
     */
    public final void applyNightMode() {
        int nightMode = settings.getNightMode();
        int mode = nightMode != 2 ? (nightMode != 3 ? (nightMode != 4 ? 2 : 0) : 1) : 10;

        ThemeUtils.applyMode(requireContext(), mode);
    }

    /**
     * Redraws row 35 from settings.getStoredValue; does nothing if the adapter is not created yet
     * or the row is absent.
     */
    public final void refreshDirectoryItem() {
        if (adapter == null) {
            return;
        }

        int position = findItemPosition(35);
        if (position >= 0) {
            ActionItem3 item = getItemAt(position);
            if (item != null) {
                item.setValue(settings.getStoredValue());
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Writes the text zoom as a percentage into the row with id 12 when that row is present, for
     * example a zoom of 120 becomes "120%".
     */
    public final void refreshProgressItem() {
        if (adapter == null) {
            return;
        }

        int position = findItemPosition(12);
        if (position >= 0) {
            ActionItem3 item = getItemAt(position);
            if (item != null) {
                item.setValue(String.format(Locale.ROOT, "%d%%", settings.getTextZoom()));
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Resolves the current user-agent preset's display name on the io thread, then writes it into
     * row 2 if the adapter and row still exist.
     */
    public final void refreshSearchItem() {
        AsyncRunner.run(() -> UserAgents.getPresetName(requireContext(), settings.getUserAgentPresetId()))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .subscribe(label -> {
                    if (adapter == null) {
                        return;
                    }

                    int position = findItemPosition(2);
                    if (position >= 0) {
                        ActionItem3 item = getItemAt(position);
                        if (item != null) {
                            item.setValue(label);
                            adapter.notifyItemChanged(position);
                        }
                    }
                }, throwable -> Logger.logException(throwable));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens here in onAttach, before onViewCreated reads settings.
        AppServices.getAppComponentFromContext(context).inject(this);
    }
}
