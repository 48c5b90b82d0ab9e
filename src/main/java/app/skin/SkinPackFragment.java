/*
 * Shows the installed skins as a checkable list and lets the user pick, delete or import one,
 * storing the choice through the preferences object. Row 0 is always a built-in default entry with
 * an empty name, and imported skins are inserted right after it. Picking a skin, or deleting the
 * current one, saves the new name and offers to restart the app. Imports run on the IO scheduler,
 * unzip the chosen archive into the skins directory, and report back on the main thread within the
 * view's lifecycle.
 */
package app.skin;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckItemView;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.ui5.FilePickerHelper;
import app.util.BuildConfig;
import app.util.FileUtils;
import app.util.ToolbarTitle;
import app.util.UriFiles;
import app.util.ZipUtils;

import contract.Optional;

import ui.list.ItemViewHolder;

import skins.SkinDirectory;
import skins.SkinItem;
import skins.SkinStore;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;

import logging.Logger;

public class SkinPackFragment extends ListPageFragment {
    /**
     * Holds SkinItem rows in adapter order; position 0 is the default skin, which the long-click
     * handler refuses to delete.
     */
    private final List items = new ArrayList();
    private final FilePickerHelper filePicker = new FilePickerHelper(this);
    private MultiTypeAdapter adapter;
    private WebViewSettings skinRepository;
    private SkinStore skinStore;
    private String skinDir;
    /**
     * Name of the selected skin, with an empty string for the default. If preferences return null,
     * no row matches and none is checked.
     */
    private String currentSkin = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skinRepository = AppAccessor.getPreferences();
        skinDir = FileUtils.getSkinsDir(requireContext());
        skinStore = new SkinStore(new SkinDirectory(skinDir));
        currentSkin = skinRepository.getCurrentSkin();
        adapter = new MultiTypeAdapter(items);
        ItemBinder binder = new ItemCallbacks() {
            // Forwards to the typed overload below.
            @Override
            public void onBind(ItemViewHolder holder, Object itemData, int position) {
                // The adapter passes untyped data, so it is cast here; only SkinItem is registered
                // with this binder.
                onBind(holder, (SkinItem) itemData, position);
            }

            @Override
            public View onCreateView(ViewGroup parent) {
                CheckItemView itemView = new CheckItemView(parent.getContext());
                itemView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                return itemView;
            }

            /**
             * Checks the row of the current skin and shows the skin title.
             */
            public void onBind(ItemViewHolder holder, SkinItem itemData, int itemIndex) {
                // The null check keeps a nameless item from matching; the default row matches when
                // currentSkin is "".
                holder.setChecked(CheckItemView.checkboxId, itemData.getName() != null && itemData.getName().equals(currentSkin));
                holder.setText(CheckItemView.titleId, itemData.getTitle());
                holder.setVisible(CheckItemView.subtitleId, false);
            }
        };
        binder.setOnItemClick((itemView, position, itemData) -> {
            SkinItem item = (SkinItem) itemData;
            // Clicking the row that is already checked does nothing. Otherwise both the old and
            // new rows are redrawn so the check mark moves. An old index of -1 means the previous
            // skin is not in the list.
            int oldIndex = indexOfSkin(currentSkin);
            if (oldIndex == position)
                return;
            applySkin(item.getName());
            // Update list.
            if (oldIndex >= 0)
                SkinPackFragment.this.adapter.notifyItemChanged(oldIndex);
            SkinPackFragment.this.adapter.notifyItemChanged(position);
        });
        binder.setOnItemLongClick((itemView, position, itemData) -> {
            SkinItem item = (SkinItem) itemData;
            if (position == 0)
                return false;
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.deleteTitle)
                    .setMessageText(getString(ResourceIds.deleteSkinMessage, item.getTitle()))
                    .setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                        // Removal runs from the button labelled with the platform's ok string. The
                        // list changes only if the store reports success, and deleting the active
                        // skin falls back to the default row.
                        if (skinStore.removeSkin(item.getName())) {
                            items.remove(position);
                            adapter.notifyItemRemoved(position);
                            if (currentSkin != null && currentSkin.equals(item.getName())) {
                                applySkin("");
                                adapter.notifyItemChanged(0);
                            }
                        }
                    })
                    .setPositiveButtonRes(android.R.string.cancel, null)
                    .show();
            return true;
        });
        adapter.register(SkinItem.class, binder);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        reloadItems();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.skinsTitle));
        // The import icon is itself looked up through the skin loader, so it can show the current
        // skin's version.
        titleBar.addMenuItem(
                new TitleBar.MenuItem2(1, 1,
                        SkinDrawables.getDrawable(requireContext(), DrawableRes.importIcon, ResourceIds.importIconName),
                        getString(ResourceIds.importSkin)),
                view -> pickZip());
    }

    private void importSkinZip(Uri uri) {
        if (uri == null)
            return;
        // Runs on the IO scheduler because it queries the content resolver, checks the file system
        // and unzips.
        Single.fromCallable(() -> {
                    String fileName = UriFiles.getDisplayName(requireContext(), uri);
                    long fileSize = UriFiles.getFileSize(requireContext(), uri);
                    // Rejects an unknown name, an unknown (negative) size, or a file over
                    // 12,582,912 bytes (12 MiB). An empty Optional makes the subscriber show the
                    // failure message.
                    if (null == fileName || fileSize < 0 || fileSize > 12582912L)
                        return Optional.ofNullable(null);
                    // Strip a short file extension to get the folder name.
                    int dotPos = fileName.lastIndexOf('.');
                    // Only a dot among the last five characters counts as an extension. For
                    // example, "neon.zip" (dot at 4, length 8) becomes "neon", while "my.skinpack"
                    // (dot at 2, length 11) is kept whole.
                    if (dotPos >= 0 && dotPos >= fileName.length() - 5)
                        fileName = fileName.substring(0, dotPos);
                    File dstDir = new File(skinDir, fileName);
                    File baseDir = new File(skinDir).getCanonicalFile();
                    // Comparing canonical paths requires the target folder to sit directly inside
                    // the skins directory. Names such as ".." or "a/b", which resolve elsewhere,
                    // are refused.
                    if (!baseDir.equals(dstDir.getCanonicalFile().getParentFile()))
                        return Optional.ofNullable(null);
                    InputStream is = UriFiles.openInputStream(requireContext(), uri);
                    boolean result = ZipUtils.unzip(is, dstDir.getAbsolutePath());
                    // The folder name serves as both the skin's name and its title; a folder that
                    // is absent after unzipping counts as a failure.
                    return Optional.ofNullable(result && dstDir.exists() ?
                            new SkinItem(dstDir.getName(), dstDir.getName(), dstDir.lastModified()) : null);
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.scope(getViewLifecycleOwner()))
                .subscribe(
                        item -> {
                            if (item.isPresent()) {
                                SkinItem i = (SkinItem) item.get();
                                int index = indexOfSkin(i.getName());
                                // A name found past row 0 means an existing skin folder was
                                // unzipped over, so only that row is redrawn. Otherwise the new
                                // skin goes to position 1, after the default entry.
                                if (index > 0) {
                                    adapter.notifyItemChanged(index);
                                } else {
                                    items.add(1, i);
                                    adapter.notifyItemInserted(1);
                                }
                            } else
                                UiUtils.showMessage(requireContext(), getString(ResourceIds.importFailed));
                        },
                        Logger::error
                );
    }

    /**
     * Linear search by name; returns -1 when the name is absent or skinName is null, since
     * equals(null) is false.
     */
    private int indexOfSkin(String skinName) {
        int size = items.size();
        String itemId;
        for (int i = 0; i < size; i++) {
            SkinItem skinItem = (SkinItem) items.get(i);
            itemId = skinItem.getName();
            if (itemId != null && itemId.equals(skinName))
                return i;
        }
        return -1;
    }

    private void pickZip() {
        filePicker.pickFiles(new String[]{"application/zip"}, this::importSkinZip);
    }

    private void reloadItems() {
        List datas = skinStore.listSkins();
        // The store's list is prefixed with the default entry (empty name, time 0), so store
        // entries start at row 1.
        datas.add(0, new SkinItem("", getString(ResourceIds.defaultSkin), 0L));
        items.clear();
        items.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    private void applySkin(String skinPath) {
        currentSkin = skinPath;
        // The choice is saved before the dialog appears, so it persists even if the user declines
        // the restart.
        skinRepository.setCurrentSkin(currentSkin);
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.skinAppliedTitle)
                .setMessageRes(ResourceIds.skinAppliedMessage)
                .setNegativeButtonRes(ResourceIds.restart,
                        (dialog, which) -> BuildConfig.restartApp(requireContext()))
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }
}
