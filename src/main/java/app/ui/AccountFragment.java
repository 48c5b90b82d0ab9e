/*
 * Shows an account settings list whose rows depend on the stored login flag, and builds matching
 * settings-search entries through a static method. The fragment is handed to the app component's
 * inject method in onAttach; onViewCreated then wires a MultiTypeAdapter and calls refreshItems,
 * which rebuilds every row from account whenever state changes. Row clicks dispatch by item id to
 * login or logout, backup, upload, clear-all and server selection. Network replies come back
 * through WebPageLoader or HttpPoster callbacks. Login sends the name and an MD5 hex of the
 * password as query parameters, and onLoginResult maps the reply code back into the logged-in
 * flag.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import builder.ViewBuilder;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.UiUtils;
import contentfilter.ContentFilter;
import app.di.AppAccessor;
import app.ui.choice.DialogBuilder;
import app.fragment.AccessibleHideFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.list.ListItem;
import app.list.ListItemAdapter;
import mark.via.browser.SharedHolder;
import mark.via.common.widget.ThemedContext;
import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;
import res.ArrayIds;
import app.resources.ids.ResourceIds;
import server.ServerUrls;
import app.storage.WebViewSettings;
import sync.SyncHelper;
import app.util.CodecUtils;
import app.util.HttpPoster;
import app.util.ThreadUtils;
import app.util.ViewStyles;
import app.util.WebPageLoader;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 账户设置页。
 *
 * 同时提供按登录状态生成的设置搜索条目。
 */
public class AccountFragment extends AccessibleHideFragment {

    /**
     * Item ids shared by the list rows and the search entries, so a row and a search entry with
     * the same number mean the same action in onItemClick; PRIVACY_URL is the id of the sync
     * server chooser row.
     */
    private static final int PRIVACY_URL = 3;
    private static final int LOGIN = 1;
    private static final int LOGOUT = 2;
    private static final int BACKUP = 4;
    private static final int UPLOAD = 5;
    private static final int CLEAR_ALL = 6;

    /**
     * Assigned in onCreateView and configured in onViewCreated.
     */
    public RecyclerView recyclerView;
    public ContentFilter bookmarkHelper;
    public WebViewSettings account;
    /**
     * Re-read from account in onViewCreated and after every server switch, so login and sync
     * requests use the URLs of the selected server.
     */
    public ServerUrls serverConfig;
    public MultiTypeAdapter adapter;
    /**
     * Backing list given to the adapter; refreshItems clears and refills this same instance.
     */
    public List items;
    /**
     * Written by loadSyncState on a worker thread.
     */
    public boolean noSyncData;

    /**
     * Static so the settings search can index this page without creating it. Each entry targets
     * SearchSyncFragment with sync mode 0 and the breadcrumb path general, account group, sync,
     * and reuses this class's row ids as its order. When logged in it offers backup, upload and
     * clear-all, otherwise only login; the server entry is added in both cases.
     */
    public static List buildSearchEntries(Context context) {
        Bundle syncArgs = new Bundle();
        syncArgs.putInt("settings_search_sync_mode", 0);
        int[] path = new int[]{ResourceIds.settings_general, ResourceIds.settings_account_group, ResourceIds.settings_sync};
        SearchItemBuilder builder = new SearchItemBuilder(context, SearchSyncFragment.class, syncArgs, path);
        // Read through AppAccessor because a static method has no injected account field.
        WebViewSettings preferences = AppAccessor.getPreferences();
        if (preferences.isLoggedIn()) {
            builder.addWithTitleRes("mark.via.settings.AccountFragment.4", BACKUP, ResourceIds.sync_backup);
            builder.addWithTitleRes("mark.via.settings.AccountFragment.5", UPLOAD, ResourceIds.sync_upload);
            builder.addWithTitleRes("mark.via.settings.AccountFragment.6", CLEAR_ALL, ResourceIds.account_clear_all);
        } else {
            builder.addWithTitleRes("mark.via.settings.AccountFragment.1", LOGIN, ResourceIds.account_login);
        }
        builder.addWithTitleRes("mark.via.settings.AccountFragment.3", PRIVACY_URL, ResourceIds.sync_server);
        return builder.getItems();
    }

    /**
     * Dispatches on the row id rather than the position, so reordering rows in refreshItems keeps
     * each click bound to its action.
     */
    private void onItemClick(View view, int position, ListItem item) {
        int id = item.getId();
        // LOGIN and LOGOUT share onAccountClick, which checks the login flag itself to pick
        // between the logout confirmation and the login dialog.
        if (id == LOGIN | id == LOGOUT) {
            onAccountClick();
        } else if (id == BACKUP) {
            confirmBackup();
        } else if (id == UPLOAD) {
            showUploadDialog();
        } else if (id == CLEAR_ALL) {
            // Clear-all asks for the password in a dialog input; the confirm action sits on the
            // negative button and cancel on the positive one.
            DialogBuilder.create(requireContext())
                    .setTitle(ResourceIds.account_clear_all)
                    .setMessage(ResourceIds.account_clear_all_message)
                    .addInput("", ResourceIds.password_hint, InputType.TYPE_CLASS_TEXT)
                    .setNegativeButtonRes(ResourceIds.action_confirm, (dialog, which) -> {
                        String inputPassword = which.edits[0];
                        // An empty entry shows a message and returns without touching the account.
                        if (inputPassword.isEmpty()) {
                            UiUtils.showMessageRes(requireContext(), ResourceIds.password_empty);
                            return;
                        }
                        // The typed text is compared with the stored password; only on a match is
                        // the delete request sent and the local flag cleared, and the rows are
                        // rebuilt without waiting for the server's reply.
                        if (inputPassword.equals(account.getPassword())) {
                            logout();
                            account.setLoggedIn(false);
                            refreshItems();
                        } else {
                            UiUtils.showMessageRes(requireContext(), ResourceIds.password_wrong);
                        }
                    })
                    .setPositiveButtonRes(android.R.string.cancel, null)
                    .show();
        } else if (id == PRIVACY_URL) {
            // Captured before the dialog opens, so picking the server that is already selected
            // changes nothing.
            int currentIndex = account.getServerIndex();
            DialogBuilder.create(requireContext())
                    .setTitle(ResourceIds.sync_server)
                    .setDescription(ResourceIds.sync_server_description)
                    .setSingleChoiceItems(ArrayIds.sync_servers, currentIndex, (dialog, anchorView, pos, itemId) -> {
                        // Switching servers logs out locally, stores the new index and reloads
                        // serverConfig; refreshItems then shows the login row and the new server's
                        // name.
                        if (currentIndex != pos) {
                            account.setLoggedIn(false);
                            account.setServerIndex(pos);
                            serverConfig = account.getServerUrls();
                            refreshItems();
                        }
                    })
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView is kept in the field here because onViewCreated configures it later;
        // the apply block casts its argument to ThemedContext for the over-scroll and fast-scroll
        // styling.
        return recyclerView = (RecyclerView) new ViewBuilder(new ThemedContext(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .apply(listView -> {
                    ViewStyles.disableOverScrollGlow((ThemedContext) listView);
                    ViewStyles.applyFastScroll((ThemedContext) listView);
                })
                .build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // serverConfig must be set before any click handler builds a URL from it.
        serverConfig = account.getServerUrls();
        items = new ArrayList();
        adapter = new MultiTypeAdapter(items);
        adapter.register(ListItem.class, new ListItemAdapter((v, adapterPosition, item) -> onItemClick(v, adapterPosition, (ListItem) item)));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Animations are off because refreshItems replaces every row with a full notify.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        // The sync-state count runs off the main thread; refreshItems below fills the list without
        // waiting for it.
        ThreadUtils.runAsync(this::loadSyncState);

        refreshItems();
    }

    /**
     * Maps the reply text: 0 logs in silently, 2 logs in and shows a notice, 1 shows a
     * wrong-password message and logs out, and anything else, an empty reply included, shows a
     * failure message and logs out. Every branch ends in refreshItems so the rows match the new
     * flag.
     */
    public final void onLoginResult(String result) {
        // 按服务端返回码更新登录状态
        if (result.equalsIgnoreCase("0")) {
            // 登录成功
            account.setLoggedIn(true);
        } else if (result.equalsIgnoreCase("1")) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.password_wrong);
            account.setLoggedIn(false);
        } else if (result.equalsIgnoreCase("2")) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.login_notice);
            account.setLoggedIn(true);
        } else {
            UiUtils.showMessageRes(requireContext(), ResourceIds.operation_failed);
            account.setLoggedIn(false);
        }
        refreshItems();
    }

    /**
     * Posts op=delete with the stored name and password to the sync URL. The success callback only
     * shows the clear-all-done alert; the local login flag is changed by the caller, not here.
     */
    public final void logout() {
        HashMap params = new HashMap();

        params.put("name", account.getUserName());
        params.put("psw", account.getPassword());
        params.put("op", "delete");

        HttpPoster httpPoster = new HttpPoster(requireContext());
        httpPoster.setCallback(() -> {
            UiUtils.showAlert(
                    getActivity(),
                    requireContext().getResources().getString(ResourceIds.account_clear_all),
                    requireContext().getResources().getString(ResourceIds.account_clear_all_done)
            );
        });

        httpPoster.post(serverConfig.getSyncUrl(), params);
    }

    /**
     * Logged-in users get their name as the logout row plus backup, upload and clear-all;
     * otherwise a single login row. The server row always comes last, with the name from the
     * sync_servers array at the stored index as its summary.
     */
    public final void refreshItems() {
        // 根据当前登录状态重新生成列表
        items.clear();

        if (account.isLoggedIn()) {
            items.add(new ListItem(LOGOUT, account.getUserName()));
            items.add(new ListItem(BACKUP, getString(ResourceIds.sync_backup)));
            items.add(new ListItem(UPLOAD, getString(ResourceIds.sync_upload)));
            items.add(new ListItem(CLEAR_ALL, getString(ResourceIds.account_clear_all), getString(ResourceIds.account_clear_all_summary)));
        } else {
            items.add(new ListItem(LOGIN, getString(ResourceIds.account_login)));
        }

        items.add(new ListItem(PRIVACY_URL,
                getString(ResourceIds.sync_server),
                ColorUtils.getArrayString(requireContext(),
                        ArrayIds.sync_servers,
                        account.getServerIndex())));
        // The list instance is the same one the adapter already holds, and a full notify redraws
        // everything; no diffing is done.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }


    /**
     * Checks both fields, saves them to account before any reply arrives, then loads the user URL
     * with the URL-encoded name and MD5 hex of the password appended. The parameters are
     * concatenated directly onto getUserUrl(), so that URL must already end where a query
     * parameter can follow.
     */
    public final void login(String name, String password) {
        if (TextUtils.isEmpty(name)) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.username_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.password_empty);
            return;
        }
        account.setUserName(name);
        account.setPassword(password);

        String uri = serverConfig.getUserUrl() + "name=" + Uri.encode(name) + "&psw=" + CodecUtils.md5Hex(password);

        WebPageLoader page = new WebPageLoader(requireContext());
        page.setRunning(true);
        // The reply body goes to onLoginResult, which is the only place this flow changes the
        // login flag.
        page.setListener(this::onLoginResult);

        page.load(uri);
    }

    /**
     * Logged in: a confirmation titled with the user name clears the flag locally with no server
     * call. Logged out: the login dialog is shown as a child fragment and gets its login listener
     * from the attach listener set up in onAttach.
     */
    public final void onAccountClick() {
        if (account.isLoggedIn()) {
            UiUtils.showConfirmDialog(requireContext(), account.getUserName(), getResources()
            .getString(ResourceIds.logout_message), 
            (dialog, which) -> {
                account.setLoggedIn(false);
                refreshItems();
            });
        } else {
            //弹出登录框，输入的用户名和密码通过回调返回
            AgreementLoginFragment dialog = AgreementLoginFragment.newInstance();
            dialog.show(getChildFragmentManager(), null);
        }
    }


    /**
     * Runs for each AgreementLoginFragment attached to the child fragment manager, so any such
     * dialog forwards its name and password to login().
     */
    public final void attachLoginDialog(AgreementLoginFragment dialog) {
        dialog.setLoginListener((name, password) -> login(name, password));
    }


    /**
     * After confirmation, loads the sync URL with the encoded user name and the stored password as
     * query parameters and hands the reply body to backupData.
     */
    public final void confirmBackup() {
        UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.sync_backup, ResourceIds.sync_backup_message, (dialog, which) -> {
            String uri = serverConfig.getSyncUrl() + "name=" + Uri.encode(account.getUserName()) + "&psw=" + account.getPassword();
            WebPageLoader page = new WebPageLoader(requireContext());
            page.setListener(this::backupData);
            page.load(uri);
        });
    }

    /**
     * An empty body counts as failure and only shows an alert. A non-empty one shows a restoring
     * alert, then on a worker thread gives the data and all stores to SyncHelper.restoreData; a
     * true result reloads the shared data manager, and the sync-state count is refreshed either
     * way.
     */
    public final void backupData(String data) {
        if (!data.isEmpty()) {
            UiUtils.showAlert(getActivity(),
                    getString(ResourceIds.sync_backup),
                    getResources().getString(ResourceIds.sync_backup_restoring));
            ThreadUtils.runAsync(() -> {
                if (SyncHelper.restoreData(account,
                        AppAccessor.getRepository(),
                        AppAccessor.getProfileRepository(),
                        bookmarkHelper,
                        SharedHolder.getInstance().getDataManager(),
                        AppAccessor.getSearchEngine(),
                        data)) {
                    SharedHolder.getInstance().getDataManager().reload();
                }
                loadSyncState();
            });
        } else {
            UiUtils.showAlert(getActivity(),
                    getResources().getString(ResourceIds.sync_backup),
                    getResources().getString(ResourceIds.operation_failed));
        }
    }


    /**
     * 查询计数为空或不大于 0 时记为没有同步数据。
     */
    public final void loadSyncState() {
        Integer count = AppAccessor.getSearchEngine().countByFolder("").get("");
        noSyncData = (count == null || count <= 0);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment is injected here, ahead of onCreateView and onViewCreated.
        AppAccessor.getAppFromContext(context).inject(this);
        // Registered before the login dialog can be shown, so each dialog attached later receives
        // its listener.
        getChildFragmentManager().addFragmentOnAttachListener((fragmentManager, loginDialog) -> {
            if (loginDialog instanceof AgreementLoginFragment) {
                attachLoginDialog((AgreementLoginFragment) loginDialog);
            }
        });
    }

    /**
     * After confirmation, SyncHelper builds the upload map from all stores and the credentials are
     * added to it.
     */
    public final void showUploadDialog() {
        UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.sync_upload, ResourceIds.sync_upload_message, (dialog, which) -> {
            Map params = SyncHelper.buildUploadData(account,
                    AppAccessor.getRepository(),
                    AppAccessor.getProfileRepository(),
                    bookmarkHelper,
                    SharedHolder.getInstance().getDataManager(),
                    AppAccessor.getSearchEngine(),
                    true);
            params.put("name", account.getUserName());
            params.put("psw", account.getPassword());
            // A bookmark string longer than 48 * 1000 = 48000 characters is set to null and a
            // second confirmation is required before the rest is uploaded; for example 50000
            // characters takes this path, 40000 uploads at once.
            if (params.containsKey("bookmark") && ((String) params.get("bookmark")).length() > 48 * 1000) {
                params.put("bookmark", null);
                UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.sync_upload, ResourceIds.bookmark_too_large, (dialog1, which2) -> {
                    uploadSettings(params);
                });
            } else {
                this.uploadSettings(params);
            }

        });
    }


    /**
     * Posts the map to the sync URL; the callback receives no reply data and only shows the
     * upload-done alert.
     */
    public final void uploadSettings(Map params) {

        HttpPoster httpPoster = new HttpPoster(requireContext());
        httpPoster.setCallback(() -> {
            UiUtils.showAlert(
                    getActivity(),
                    requireContext().getResources().getString(ResourceIds.sync_upload_done_title),
                    requireContext().getResources().getString(ResourceIds.sync_upload_done)
            );
        });
        httpPoster.post(serverConfig.getSyncUrl(), params);
    }


}
