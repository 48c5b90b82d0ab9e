/*
 * Turns a script link into an install, reinstall or update confirmation, and saves the script when
 * the user accepts. fetchAndShow downloads and parses the text and looks up any stored entry off
 * the main thread. showConfirmDialog then builds the dialog through createUpdateDialog, and its OK
 * button calls removeItem. removeItem stores the script and, on success, hands the script id to
 * deleteFolder, which may offer to open the detail page. Each background chain runs on the io
 * scheduler, delivers on the main thread and is bound to the view lifecycle owner kept from
 * construction.
 */
package app.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import unnamed.Pair2;
import app.hash.ScriptHasher;
import app.lifecycle.LifecycleProvider;
import logging.Logger;
import app.resources.ids.ResourceIds;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.script2.Script;
import app.script2.ScriptMeta;
import app.script3.ScriptDetailFragment;
import app.ui.choice.DialogBuilder;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;

import contract.Optional;

import mark.via.browser.SharedHolder;

import userscripts.UserScriptManager;

public class BookmarkDialogPresenter {

    public final UserScriptManager repository;

    public final Context context;
    public final androidx.lifecycle.LifecycleOwner lifecycle;

    /**
     * Construct only while the fragment's view exists: getViewLifecycleOwner throws
     * IllegalStateException before onCreateView or after the view is destroyed.
     */
    public BookmarkDialogPresenter(Fragment fragment) {
        this.context = fragment.getContext();
        this.lifecycle = fragment.getViewLifecycleOwner();

        this.repository = SharedHolder.getSettings();
    }

    /**
     * Returns null when item is null, after showing the script-missing message, so callers must
     * check the result.
     */
    public static DialogBuilder createUpdateDialog(Context context, Script item, ScriptMeta meta) {
        if (item == null) {
            UiUtils.showMessageRes(context, ResourceIds.scriptMissing);
            return null;
        }

        String oldVersion = meta == null ? null : meta.getVersion();
        String newVersion = item.getMeta().getVersion();
        if (newVersion == null) {
            // newVersion falls back to oldVersion, then to "0.1"; oldVersion stays null when meta is null.
            newVersion = (oldVersion != null ? oldVersion : "0.1");
        }

        var builder = DialogBuilder.create(context);
        // No meta means install. Equal values mean reinstall. Otherwise it is an update from oldVersion,
        // or "0.1", to newVersion.
        if (meta == null) {
            builder.setTitleRes(ResourceIds.installTitle);
            builder.setMessageText(context.getString(ResourceIds.installMessage, item.getMeta().getName(), newVersion));
        } else {
            // Versions are compared as plain strings, so "1.0" against "1.0.0" counts as an
            // update; when both versions are null the message reads as an update from "0.1" to
            // "0.1".
            boolean same = newVersion.equals(oldVersion);
            builder.setTitleRes(same ? ResourceIds.reinstallTitle : ResourceIds.updateTitle);
            if (same) {
                builder.setMessageText(context.getString(ResourceIds.reinstallMessage, item.getMeta().getName(), newVersion));
            } else {
                builder.setMessageText(context.getString(ResourceIds.updateMessage, item.getMeta().getName(), (oldVersion != null ? oldVersion : "0.1"), newVersion));
            }
        }
        // Carries the stored entry's enabled flag onto the new item, so saving it through
        // removeItem keeps that state.
        if (meta != null) {
            item.setEnabled(meta.isEnabled());
        }
        return builder;
    }

    /**
     * Saves off the main thread. A positive id updates that stored entry through updateConfig. An
     * id of 0, which showConfirmDialog passes when no entry exists, counts as success only when
     * getSyncFlags returns more than zero. The name and script id are read first, on the calling
     * thread.
     */
    public final void removeItem(Script item, int id) {
        String hash = item.getScriptId(), name = item.getMeta().getName();
        Single.fromCallable(() -> {
                    var sm = repository.getScriptDao();
                    return id > 0 ? sm.updateConfig(id, item) : sm.getSyncFlags(item) > 0;
                }).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bind(lifecycle))
                .subscribe(result -> {
                    if (result) {
                        UiUtils.showMessage(context, context.getString(ResourceIds.scriptSaved, name));
                        deleteFolder(hash, name);
                    } else {
                        UiUtils.showMessage(context, context.getString(ResourceIds.scriptSaveFailed, name));
                    }
                }, Logger::error);
    }

    /**
     * An empty id does nothing. A true result from isDirectory shows nothing. A false result shows
     * a hint whose action opens ScriptDetailFragment for that script through the host found from
     * the context.
     */
    public final void deleteFolder(String id, String title) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        Single.fromCallable(
                        () -> repository.getScriptDao().isDirectory(id))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bind(lifecycle))
                .subscribe(result -> {
                    if (!result) {
                        UiUtils.showMessageWithAction(context, context.getString(ResourceIds.scriptDetailHint, title),
                                context.getString(ResourceIds.actionOpen),
                                v -> {
                                    FragmentUtils.startFragment(FragmentUtils.findHost(context), ScriptDetailFragment.class, ScriptDetailFragment.argsWithScript(id, true));
                                });
                    }
                }, Logger::logError);
    }

    public void fetchAndShow(String link) {
        if (link == null || link.isEmpty()) {
            return;
        }
        UiUtils.showMessage(context, context.getString(ResourceIds.scriptLoading));
        Single.fromCallable(() -> {
                    Script script = Script.create(ScriptHasher.fetchText(link), link);
                    // Script.create gives null for unparsable text; an empty Optional carries that
                    // case out, because a Single cannot emit null, and the subscriber turns it
                    // into the parse-failed message.
                    if (script == null) {
                        return Optional.<Pair2<Script, ScriptMeta>>ofNullable(null);
                    }
                    // Looked up by script id and download url; a null entry makes the dialog offer
                    // an install.
                    ScriptMeta meta = repository.getScriptDao().getEntryByName(script.getScriptId(), script.getMeta().getDownloadUrl());
                    return Optional.of(new Pair2<>(script, meta));
                }).subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bind(lifecycle))
                .subscribe(result -> {
                    Pair2<Script, ScriptMeta> pair = result.getOrNull();
                    if (pair == null) {
                        UiUtils.showMessageRes(context, ResourceIds.scriptParseFailed);
                        return;
                    }
                    showConfirmDialog(pair.first, pair.second);
                }, Logger::logError);
    }

    public final void showConfirmDialog(Script item, ScriptMeta meta) {
        var builder = createUpdateDialog(context, item, meta);
        if (builder == null) {
            return;
        }
        final boolean showCancel = meta != null;
        // OK saves with the stored entry's id when meta exists, otherwise with 0; Cancel has no
        // callback.
        builder.setPositiveCallbackRes(android.R.string.ok, (v, w) -> removeItem(item, showCancel ? meta.getId() : 0));
        builder.setNegativeButtonRes(android.R.string.cancel, null);
        builder.show();
    }
}
