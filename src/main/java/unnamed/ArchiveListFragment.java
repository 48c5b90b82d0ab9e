/*
 * Lists ZIP archives unpacked into an app archive folder, with a fixed default entry always at row
 * 0. The user can pick one as the selected archive, import a new ZIP or delete an entry. Imports
 * are unzipped on a background thread and the result is merged into the shared items list on the
 * main thread. The selection is kept both in selectedKey and in WebViewSettings, so the checked row
 * survives a restart.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import logging.Logger;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import app.util.BuildConfig;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class ArchiveListFragment extends RecyclerListFragment {
    /**
     * Directory that holds one unzipped folder per archive; ArchiveStore lists from this same
     * path, so imported folders show up on reload.
     */
    public String cacheDir;
    public MultiTypeAdapter adapter;
    /**
     * Key of the checked row; the empty string selects the default entry at index 0.
     */
    public String selectedKey = null;
    public WebViewSettings settings;
    /**
     * Backing list shared with the adapter; every change here is followed by an adapter
     * notification at the same index.
     */
    public final List items = new ArrayList();
    public ArchiveStore archiveStore;
    /**
     * Created when the fragment is constructed rather than in onViewCreated.
     */
    public final FilePickerLauncher filePicker = new FilePickerLauncher(this);

    /**
     * Adds a toolbar action that opens IconGridFragment and another that starts a ZIP import.
     */
    @Override
    public void onCreateActions(TitleBar toolbar) {
        ToolbarTitle.bindTitle(toolbar, this.getString(ResourceIds7.archivesTitle));
        toolbar.addMenuItem(TitleBar.MenuItem2.create(SkinDrawables.getDrawable(this.requireContext(), ResourceIds10.gridActionIcon, ResourceIds7.gridActionDescription), getString(ResourceIds7.gridActionLabel)), (v) -> {
            FragmentUtils.open(this, IconGridFragment.class);
        });
        toolbar.addMenuItem(new TitleBar.MenuItem2(1, 1, SkinDrawables.getDrawable(this.requireContext(), ResourceIds10.importActionIcon, ResourceIds7.importActionDescription), this.getString(ResourceIds7.importActionLabel)), (v) -> {
            this.pickZipFile();
        });
    }

    /**
     * Only ZIP files can be chosen, and the chosen Uri goes to importZip, which ignores null.
     */
    public final void pickZipFile() {
        this.filePicker.launch(new String[]{"application/zip"}, this::importZip);
    }

    public final void importZip(Uri uri) {
        if (uri == null) {
            return;
        }

        // Reads, checks and unzips on a background scheduler and delivers the result on the main
        // scheduler. The work is bound to the view lifecycle, so no result reaches a destroyed
        // view.
        AsyncRunner.supply(() -> {
            // Stays empty unless every step succeeds, which the subscriber treats as a failed
            // import.
            OptionalValue optional = OptionalValue.ofNullable(null);

            String name = UriStreams.getDisplayName(this.requireContext(), uri);
            // Only the last path segment of the reported name is used as the folder name.
            name = name == null ? null : new File(name).getName();
            long size = UriStreams.getSize(this.requireContext(), uri);

            // 最大 12 MB
            if (name == null || size < 0 || size > 12582912) {
                return optional;
            }

            InputStream inputStream = UriStreams.openInputStream(this.requireContext(), uri);

            // Drops an extension only if its dot lies within the last five characters. For
            // example, "theme.zip" (dot at 5, length 9, 5 >= 4) becomes "theme", while "a.backup"
            // (dot at 1, 1 < 3) is kept.
            int lastDot = name.lastIndexOf('.');
            if (lastDot >= 0 && lastDot >= name.length() - 5) {
                name = name.substring(0, lastDot);
            }

            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                return optional;
            }

            File destinationFolder = new File(this.cacheDir, name);

            //解压成功且目录存在时返回新条目
            if (ZipUtils.unzipStream(inputStream, destinationFolder.getAbsolutePath()) && destinationFolder.exists()) {
                // The folder name serves as both key and title, and the folder's modification time
                // is stored with it.
                optional = OptionalValue.ofNullable(new ArchiveEntry(destinationFolder.getName(), destinationFolder.getName(), destinationFolder.lastModified()));
            }
            return optional;
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(LifecycleFlowAdapters.fromLifecycleOwner(this.getViewLifecycleOwner())).subscribe(entity -> {
            if (entity.isPresent()) {
                ArchiveEntry entry = (ArchiveEntry) entity.get();
                // Re-importing a name that is already listed only redraws that row; a new key is
                // inserted at 1, directly under the default entry.
                int i = this.indexOfKey(entry.getKey());
                if (i > 0) {
                    this.adapter.notifyItemChanged(i);
                } else {
                    this.items.add(1, entry);
                    this.adapter.notifyItemInserted(1);
                }
            } else {
                // Shown for an empty result, whether from a missing name, a bad size or a failed
                // unzip.
                MessageUtils.show(this.requireContext(), ResourceIds7.importFailedMessage, ResourceIds10.importFailedIcon);
            }
        }, Logger::logError);
    }

    public ArchiveListFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.settings = AppAccessor.getSettings();
        this.cacheDir = FileUtils.getArchiveDir(this.requireContext());
        this.archiveStore = new ArchiveStore(new FolderStore(this.cacheDir));
        this.selectedKey = this.settings.getSelectedArchive();
        this.adapter = new MultiTypeAdapter(this.items);
        // Row binder for ArchiveEntry items; clicks change the selection and long clicks offer
        // deletion.
        ClickableAdapter clickable = new ViewHolderAdapter() {
            @Override
            public View createView(ViewGroup container) {
                View view = new ItemRowView(container.getContext());
                // MATCH_PARENT width and WRAP_CONTENT height.
                view.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                return view;
            }

            @Override
            public void bindView(BaseViewHolder holder, Object data, int i) {
                bindItem(holder, (ArchiveEntry) data, i);
            }

            public void bindItem(BaseViewHolder holder, ArchiveEntry entry, int position) {
                boolean isChecked = entry.getKey() != null && entry.getKey().equals(getSelectedKey(ArchiveListFragment.this));
                holder.setChecked(ItemRowView.checkBoxId, isChecked);
                holder.setText(ItemRowView.primaryTextId, entry.getTitle());
                holder.setVisible(ItemRowView.secondaryTextId, false);
            }
        };
        clickable.setClickListener((v, index, data) -> {
            ArchiveEntry entry = (ArchiveEntry) data;
            // A click on the row that is already selected does nothing. oldIndex is -1 when the
            // stored key is not listed, and then only the new row is redrawn.
            int oldIndex = indexOfKey(selectedKey);
            if (oldIndex == index) {
                return;
            }
            setSelectedKey(entry.getKey());
            if (oldIndex >= 0) {
                adapter.notifyItemChanged(oldIndex);
            }
            adapter.notifyItemChanged(index);
        });
        clickable.setLongClickListener((v, index, item) -> {
            ArchiveEntry entry = (ArchiveEntry) item;
            return this.onItemLongClick(v, index, entry);
        });
        this.adapter.register(ArchiveEntry.class, clickable);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        this.reloadItems();
    }


    /**
     * Row 0 is protected. For other rows the entry is dropped from the list only if ArchiveStore
     * deletes it, and deleting the selected entry moves the selection back to the default row.
     */
    private boolean onItemLongClick(View view, int i, ArchiveEntry entry) {
        // 第一项为默认条目，不可删除
        if (i == 0) {
            return false;
        }
        ConfirmDialog.show(view, entry.getTitle(), () -> {
            if (this.archiveStore.delete(entry.getKey())) {
                this.items.remove(i);
                this.adapter.notifyItemRemoved(i);
                if (this.selectedKey != null && this.selectedKey.equals(entry.getKey())) {
                    this.setSelectedKey("");
                    this.adapter.notifyItemChanged(0);
                }
            }

        });
        return true;
    }

    /**
     * Linear scan for the key; a null key never matches, and "" finds the default entry at 0.
     */
    public final int indexOfKey(String key) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            ArchiveEntry entry = (ArchiveEntry) this.items.get(i);
            String key2 = entry.getKey();
            if (key2 != null && key2.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public final void reloadItems() {
        List list = this.archiveStore.listAll();
        // Keeps the default entry at index 0, which the long-click guard and the insert-at-1 rule
        // both rely on.
        list.add(0, new ArchiveEntry("", this.getString(ResourceIds7.defaultArchiveTitle), 0L));
        this.items.clear();
        this.items.addAll(list);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Saves the key in memory and in settings, then shows a dialog whose check button calls
     * BuildConfig.apply.
     */
    public final void setSelectedKey(String key) {
        this.selectedKey = key;
        this.settings.setSelectedArchive(key);
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds7.archiveChangedTitle).setMessageRes(ResourceIds7.archiveChangedMessage).setCheckButtonRes(ResourceIds7.applyButton, (v, checked) -> {
            BuildConfig.apply(this.requireContext());
        }).setPositiveButtonRes(android.R.string.cancel, null).show();
    }

    /**
     * Static accessor used by the anonymous row binder to read the current selection.
     */
    public static String getSelectedKey(ArchiveListFragment fragment) {
        return fragment.selectedKey;
    }
}
