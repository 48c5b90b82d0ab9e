/*
 * Shows the account settings as a RecyclerView list whose rows depend on
 * accountSettings.isLoggedIn(), and dispatches row clicks by item id to sign-in or sign-out,
 * backup, restore, account deletion and account-type dialogs. Each account operation goes through
 * runAsync, which shows a non-cancelable progress dialog, runs an AsyncRunner on the background
 * scheduler and hands the result to a callback on the main thread; most callbacks end with
 * refreshItems or a result dialog. accountSettings and syncHelper are never assigned in this
 * class; onAttach hands the fragment to the app component's inject before either is read.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import mark.via.common.widget.ThemedContext;
import app.resources.ids.ResourceIds;
import app.resources.ids.ArrayIds;
import app.resources.ids.StyleIds;
import builder.ViewBuilder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.wormhole.ViaCloudLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import app.util.ViewStyles;
import com.drakeet.multitype.MultiTypeAdapter;

public class AccountSettingsFragment extends BaseFragment {
    public WebViewSettings accountSettings;
    public FilterManager syncHelper;
    public MultiTypeAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Holds only the most recent runAsync subscription; a new call overwrites the reference, and
     * onDestroyView disposes whichever one is stored.
     */
    public Disposable disposable;
    /**
     * One list instance shared with the adapter; refreshItems clears and refills it in place
     * rather than replacing it.
     */
    public List items;

    /**
     * Builds settings-search entries using the same ids as the rows refreshItems creates; this
     * static method has no injected fields, so it reads login state from
     * AppAccessor.getSettings(). Example: logged out gives entries 1 and 3, logged in gives 4, 5,
     * 6 and 3; the user-name row (id 2) has no entry.
     */
    public static List createMenuItems(final Context context) {
        Bundle markerBundle = new Bundle();
        markerBundle.putInt("settings_search_sync_mode", 0);
        SearchIndexBuilder builder = new SearchIndexBuilder(
                context,
                AccountSearchFragment.class,
                markerBundle, new int[]{ResourceIds.settings, ResourceIds.accountSection, ResourceIds.account});
        if (AppAccessor.getSettings().isLoggedIn()) {
            builder.addNamedItem("mark.via.settings.AccountFragment.4", 4, ResourceIds.backup);
            builder.addNamedItem("mark.via.settings.AccountFragment.5", 5, ResourceIds.restore);
            builder.addNamedItem("mark.via.settings.AccountFragment.6", 6, ResourceIds.deleteAccount);
        } else {
            builder.addNamedItem("mark.via.settings.AccountFragment.1", 1, ResourceIds.signIn);
        }
        builder.addNamedItem("mark.via.settings.AccountFragment.3", 3, ResourceIds.accountType);
        return builder.build();
    }

    private void handleItemClick(final View view, final int position, final ActionItem3 item) {
        final int xid = item.getId();
        // Ids 1 (sign-in row) and 2 (user-name row) share one handler, and showAccountDialog
        // chooses between the login dialog and sign-out by the current login state.
        if (xid == 1 || xid == 2) {
            showAccountDialog();
        } else if (xid == 4) {
            backupData();
        } else if (xid == 5) {
            restoreData();
        } else if (xid == 6) {
            // Account deletion checks the typed password locally first: verifyPassword runs only
            // when TextCodec.md5Hex of the entry equals the stored account token, while an empty
            // entry or a mismatch shows an error.
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.deleteAccount)
                    .setMessageRes(ResourceIds.deleteAccountMessage)
                    .addEditText("", ResourceIds.password, 1)
                    .setCheckButtonRes(ResourceIds.confirm, (dialog, data) -> {
                        // inputs[0] is the single edit text added above.
                        String pass = data.inputs[0];
                        if (pass.isEmpty()) {
                            MessageUtils.showError(requireContext(), ResourceIds.passwordEmpty, StyleIds.error);
                        } else if (TextCodec.md5Hex(pass).equals(accountSettings.getAccountToken())) {
                            verifyPassword();
                        } else {
                            MessageUtils.showError(requireContext(), ResourceIds.wrongPassword, StyleIds.error);
                        }
                    })
                    .setNeutralButtonRes(android.R.string.cancel, null).show();
        } else if (xid == 3) {
            int activeItem = accountSettings.getAccountType();
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.accountType)
                    .setCenterText(ResourceIds.accountTypeMessage)
                    .setSingleChoiceRes(ArrayIds.accountTypes, activeItem, (dialog, which, text) -> {
                        // Picking the type already active does nothing; picking another clears the
                        // logged-in flag, stores the new type index and rebuilds the rows, so the
                        // sign-in row comes back.
                        if (activeItem != which) {
                            accountSettings.setLoggedIn(false);
                            accountSettings.setAccountType(which);
                            refreshItems();
                        }
                    })
                    .show();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = new ViewBuilder(new ThemedContext(requireContext()), new FrameLayout.LayoutParams(-1, -1)).applyTo(view -> {
            ViewStyles.disableOverscroll((ThemedContext) view);
            ViewStyles.applyFastScrollDefault((ThemedContext) view);
        }).getView();
        recyclerView = (RecyclerView) rootView;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps a late runAsync result from reaching callbacks that call requireContext
        // or refreshItems after the view is gone.
        if (disposable != null) disposable.dispose();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // items and adapter must exist before refreshItems runs, because it clears items and
        // notifies the adapter.
        this.items = new ArrayList<>();
        adapter = new MultiTypeAdapter(items);
        adapter.register(ActionItem3.class, new FaviconAdapter((v, pos, i) -> handleItemClick(v, pos, (ActionItem3) i)));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.locate(this, recyclerView);
        refreshItems();
    }

    /**
     * Built fresh from the current settings on every call, so each operation sees the latest name,
     * token and type; account type 1 becomes true for the first argument.
     */
    public final AccountProfile createProfile() {
        return new AccountProfile(accountSettings.getAccountType() == 1, accountSettings.getUserName(), accountSettings.getAccountToken());
    }

    /**
     * The user name and type are captured before the call, and the logged-in flag is cleared only
     * if verify returned true and neither value changed while it ran; in every case the rows are
     * rebuilt and a dialog reports success or operationFailed.
     */
    public final void verifyPassword() {
        final String account = accountSettings.getUserName();
        final int type = accountSettings.getAccountType();
        runAsync(AsyncRunner.fromCallable(createProfile()::verify)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(result -> {
                    if ((Boolean) result && type == accountSettings.getAccountType() && account.equals(accountSettings.getUserName())) {
                        accountSettings.setLoggedIn(false);
                    }
                }).build(), result -> {
            refreshItems();
            MessageUtils.showResultDialog(getActivity(), getString(ResourceIds.deleteAccount), getString((boolean) result ? ResourceIds.deleteAccountSucceeded : ResourceIds.operationFailed));
        });
    }

    /**
     * Logged in gives five rows: user name (2), backup (4), restore (5), delete account (6),
     * account type (3); logged out gives two: sign-in (1) and account type. The account-type
     * summary is the accountTypes array entry at index getAccountType(), so type 1 shows the
     * second entry.
     */
    public final void refreshItems() {
        items.clear();
        if (accountSettings.isLoggedIn()) {
            items.add(new ActionItem3(2, accountSettings.getUserName()));
            items.add(new ActionItem3(4, getString(ResourceIds.backup)));
            items.add(new ActionItem3(5, getString(ResourceIds.restore)));
            items.add(new ActionItem3(6, getString(ResourceIds.deleteAccount), getString(ResourceIds.deleteAccountSummary)));
        } else {
            items.add(new ActionItem3(1, getString(ResourceIds.signIn)));
        }
        items.add(new ActionItem3(3, getString(ResourceIds.accountType), ColorUtils2.getArrayItem(requireContext(), ArrayIds.accountTypes, accountSettings.getAccountType())));
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public final void login(final String name, final String password) {
        // An empty name or password shows an error and returns before anything is stored.
        if (TextUtils.isEmpty(name)) {
            MessageUtils.showError(requireContext(), ResourceIds.accountEmpty, StyleIds.error);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MessageUtils.showError(requireContext(), ResourceIds.passwordEmpty, StyleIds.error);
            return;
        }
        // Both values are stored before the call because createProfile reads them from settings.
        accountSettings.setUserName(name);
        accountSettings.setAccountToken(password);
        runAsync(AsyncRunner.fromCallable(createProfile()::login), code -> {
            // SIGNED_IN and REGISTERED both count as logged in, and every other code sets the flag
            // to false; REGISTERED also shows an info message, WRONG_PASSWORD its own error, and
            // any other failure operationFailed.
            boolean success = code == ViaCloudLogin.SIGNED_IN || code == ViaCloudLogin.REGISTERED;
            accountSettings.setLoggedIn(success);
            if (code == ViaCloudLogin.REGISTERED) {
                MessageUtils.showInfo(requireContext(), ResourceIds.registered);
            } else if (code == ViaCloudLogin.WRONG_PASSWORD) {
                MessageUtils.showError(requireContext(), ResourceIds.wrongPassword, StyleIds.error);
            } else if (!success) {
                MessageUtils.showError(requireContext(), ResourceIds.operationFailed, StyleIds.error);
            }
            refreshItems();
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppServices.getAppComponentFromContext(context).inject(this);
        // Registering on the child manager means every LoginDialogFragment it attaches, including
        // one it restores, gets login as its listener, not only the one showAccountDialog shows.
        getChildFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof LoginDialogFragment) {
                bindLoginDialog((LoginDialogFragment) fragment);
            }
        });
    }

    public final void showAccountDialog() {
        if (accountSettings.isLoggedIn()) {
            MessageUtils.showSignOutConfirm(requireContext(), accountSettings.getUserName(), getResources().getString(ResourceIds.signOut), (dialog, data) -> {
                // Signing out only clears the logged-in flag; name, token and type stay in
                // settings.
                accountSettings.setLoggedIn(false);
                refreshItems();
            });
        } else {
            LoginDialogFragment.newInstance().show(getChildFragmentManager(), null);
        }
    }

    public final void bindLoginDialog(final LoginDialogFragment dialog) {
        dialog.setLoginListener(this::login);
    }

    /**
     * Shows the progress dialog before subscribing and runs the work on the background scheduler,
     * observing on the main thread. doOnEvent dismisses the dialog on a value or an error, and
     * doOnComplete dismisses it on completion without a value; a value goes to mapper, and an
     * error shows operationFailed instead.
     */
    public final void runAsync(AsyncRunner runner, Consumer mapper) {
        DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setProgressRes(ResourceIds.loading).setCancelable(false);
        dialog.show();
        disposable = runner.subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((v, t) -> dialog.dismiss())
                .doOnComplete(dialog::dismiss)
                .subscribe(mapper, t -> MessageUtils.showError(requireContext(), ResourceIds.operationFailed, StyleIds.error));
    }

    public final void backupData() {
        MessageUtils.showConfirmDialog(requireContext(), ResourceIds.backup, ResourceIds.backupConfirm, (dialog, data) -> {
            // The profile is made on the main thread when the user confirms, and the background
            // callable uses its profile id. syncNow is requested only after a successful backup,
            // and the boolean result picks the success or failure message.
            AccountProfile profile = createProfile();
            runAsync(AsyncRunner
                    .fromCallable(() -> {
                        boolean success = BackupHelper.backup(accountSettings, AppServices.getHistoryManager(), AppServices.getWebViewFactory(), syncHelper, SyncManagerHolder.getInstance().getSyncManager(), AppServices.getCookieManager(), profile.getProfileId());
                        if (success) {
                            SyncManagerHolder.getInstance().getSyncManager().syncNow();
                        }
                        return success;
                    }),
                    result -> MessageUtils.showResultDialog(getActivity(), getString(ResourceIds.backup), getString((boolean) result ? ResourceIds.backupSucceeded : ResourceIds.operationFailed)));
        });
    }

    public final void restoreData() {
        MessageUtils.showConfirmDialog(requireContext(), ResourceIds.restore, ResourceIds.restoreConfirm, (dialog, data) -> runAsync(AsyncRunner
                .fromCallable(() -> BackupHelper.restore(accountSettings, AppServices.getHistoryManager(), AppServices.getWebViewFactory(), syncHelper, SyncManagerHolder.getInstance().getSyncManager(), AppServices.getCookieManager(), true)),
                result -> {
                    Map map = (Map) result;
                    String bookmarks = (String) map.get("bookmark");
                    // When the restored bookmark entry matches bookmarkPolicy, it is replaced with
                    // the string "null" and importSettings runs only after a second confirmation;
                    // otherwise the map is imported at once.
                    if (AccountProfile.bookmarkPolicy.matches(bookmarks)) {
                        map.put("bookmark", "null");
                        MessageUtils.showConfirmDialog(requireContext(), ResourceIds.restore, ResourceIds.restoreBookmarkWarning, (dialog1, data1) -> importSettings(map));
                    } else {
                        importSettings(map);
                    }
                }));
    }

    public final void importSettings(Map data) {
        // A fresh profile here reads the settings as they stand after the restore step.
        final AccountProfile profile = createProfile();
        runAsync(AsyncRunner.fromCallable(() -> profile.importSettings(data)),
                result -> MessageUtils.showResultDialog(getActivity(), getString(ResourceIds.restore), getString((boolean) result ? ResourceIds.restoreSucceeded : ResourceIds.operationFailed)));
    }
}
