/*
 * Shows the installed fonts as a checkable list and lets the user pick the current font, import
 * font files, and rename or delete them. loadFonts reads the font directory on an io thread. Back
 * on the main thread it refills fonts and rebuilds the rows. buildItems keeps fonts in the same
 * order as the rows, so a row position is also an index into fonts. The selection lives in
 * currentFontName and selectFont writes it to settings. Typefaces are loaded lazily per file path
 * and cached. Paths that fail to load go into brokenFonts, which greys their rows and blocks
 * selecting and renaming them.
 */
package app.ui;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.font.FontDirectory;
import app.font.FontItem;
import app.lifecycle.LifecycleProvider;
import app.list.CheckItem;
import app.list.CheckItemAdapter;
import app.list.CheckItemView;
import app.list.ItemDiffCallback;
import logging.Logger;
import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.ui5.FilePickerHelper;
import app.util.FileUtils;
import app.util.ToolbarTitle;
import app.util.UriFiles;

import autodispose2.SingleSubscribeProxy;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ui.list.ItemViewHolder;
import unnamed.Pair2;

public class FontListFragment extends ListPageFragment {

    /**
     * Font directory service, set in onViewCreated; every method that uses it must run after that.
     */
    public FontDirectory fontStore;
    /**
     * Display name of the selected font. It starts empty and is replaced from settings on each
     * loadFonts result.
     */
    public String currentFontName = "";

    /**
     * Backing list of FontItem objects. Row positions index into it, so it must stay in step with
     * the adapter items.
     */
    public final List fonts = new ArrayList();
    /**
     * Holds up to 12 loaded Typeface objects keyed by font file path; past that, the least
     * recently used one is evicted.
     */
    public final LruCache typefaceCache = new LruCache(12);
    /**
     * File paths whose Typeface could not be created. Such fonts render in the default face, show
     * at half alpha, and cannot be selected or renamed.
     */
    public final Set brokenFonts = new HashSet();

    public WebViewSettings settings;
    public MultiTypeAdapter fontAdapter;
    public final FilePickerHelper filePicker = new FilePickerHelper(this);

    private void refreshList(List list) {
        if (fontAdapter == null)
            return;
        // Computes the difference between the current and new rows before swapping them in, so
        // only changed rows are animated. ItemDiffCallback decides what counts as the same item.
        // Before onViewCreated has made the adapter, this does nothing.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(fontAdapter.getItems(), list));
        fontAdapter.setItems(list);
        result.dispatchUpdatesTo(fontAdapter);
    }

    private List buildItems() {
        List list = new ArrayList();
        for (Object font : fonts) {
            FontItem fontItem = (FontItem) font;
            // The row id is the FontItem hash code. An empty display name shows the default-font
            // label, and the row is checked when its name matches currentFontName.
            CheckItem item = new CheckItem(fontItem.hashCode(), StringUtils.defaultIfEmpty(fontItem.getDisplayName(), getString(ResourceIds.defaultFont)), fontItem.getDisplayName().equals(currentFontName));
            list.add(item);
        }
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        settings = AppAccessor.getPreferences();
        fontStore = AppAccessor.getFontDirectory();

        fontAdapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        // Binder that draws each row's title in its own font after the standard check-row binding.
        ItemBinder checkItemAdapter = new CheckItemAdapter() {
            @Override
            public void onBindViewHolder(ItemViewHolder viewHolder, CheckItem obj) {
                bindCheckItem(viewHolder, obj);
            }

            @Override
            public void bindCheckItem(ItemViewHolder viewHolder, CheckItem checkItem) {
                super.bindCheckItem(viewHolder, checkItem);
                // Takes the font from fonts at the holder's adapter position, which relies on rows
                // and fonts having the same order.
                final int position = viewHolder.getAdapterPosition();
                final FontItem fontItem = (FontItem) fonts.get(position);
                final TextView textView = (TextView) viewHolder.findView(CheckItemView.titleId);
                // A font with an empty name is shown in the system default face at full opacity.
                if (fontItem.getDisplayName().isEmpty()) {
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.setAlpha(1.0f);
                    return;
                }
                Typeface typeface = getTypeface(fontItem);
                textView.setTypeface(typeface);
                // A broken font has already got Typeface.DEFAULT from getTypeface and is drawn at
                // half opacity to mark it.
                if (isFontBrokenAt(fontItem)) {
                    textView.setAlpha(0.5f);
                } else {
                    textView.setAlpha(1.0f);
                }
            }
        };
        checkItemAdapter.setOnItemClickListener((v, position, data) -> {
            FontItem fontItem = (FontItem) fonts.get(position);
            // selectFont returns false for the already selected font or a broken one, so the list
            // is rebuilt only when the selection really changed.
            if (selectFont(fontItem)) {
                refreshList(buildItems());
            }
        });
        checkItemAdapter.setOnItemLongClickListener((v, position, data) -> {
            // The first row gets no menu, so it can never be renamed or deleted from here.
            if (position == 0)
                return true;
            FontItem fontItem = (FontItem) fonts.get(position);
            List list = new ArrayList();
            // Broken fonts offer only Delete. Menu item id 1 means rename and any other id means
            // delete.
            if (!isFontBrokenAt(fontItem)) {
                list.add(new DialogBuilder.ListItem(1, getString(ResourceIds.rename)));
            }
            list.add(new DialogBuilder.ListItem(2, getString(ResourceIds.delete)));
            DialogBuilder.create(requireContext()).setMenuItems(list, (dialog, idx, index, itemId) -> {
                if (itemId == 1L) {
                    renameFont(position);
                } else {
                    removeFont(position);
                }
            }).showAt(v);
            return true;
        });
        fontAdapter.register(CheckItem.class, checkItemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(fontAdapter);
        // Starts the asynchronous load; the list stays empty until it returns.
        loadFonts();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);

        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.fontPageTitle);

        TitleBar.MenuItem2 actionItem = new TitleBar.MenuItem2(1, 1, SkinDrawables.getDrawable(requireContext(), DrawableRes.addIcon, ResourceIds.addFontDescription), getString(ResourceIds.addFont));
        // The add button in the title bar opens the file picker.
        titleBar.addMenuItem(actionItem, v -> pickFontFile());
    }

    public final void pickFontFile() {
        // Offers the four font MIME types, and each picked Uri goes to importFont.
        filePicker.pickFiles(new String[]{"font/ttf", "font/otf", "font/woff", "font/woff2"}, this::importFont);
    }

    /**
     * Ignores out-of-range indexes. It removes the font from fonts first and, if it was the
     * selected one, tries to select the first remaining entry. It then redraws and deletes the
     * file through fontStore by display name.
     */
    public final void removeFont(int index) {
        if (index < 0 || index >= fonts.size())
            return;
        FontItem fontItem = (FontItem) fonts.remove(index);
        if (fontItem != null) {
            if (fontItem.getDisplayName().equals(currentFontName)) {
                selectFont((FontItem) fonts.get(0));
            }
            refreshList(buildItems());
            fontStore.deleteFont(fontItem.getDisplayName());
        }
    }

    /**
     * Returns Typeface.DEFAULT for a null item, an empty name or a path already marked broken.
     * Otherwise it uses the cached face or creates one from the file. An exception or a null
     * result marks the path broken so the file is not read again, and only faces that load are
     * cached.
     */
    public final Typeface getTypeface(FontItem fontItem) {
        if (fontItem == null || StringUtils.isEmpty(fontItem.getDisplayName()))
            return Typeface.DEFAULT;
        String filePath = fontItem.getFilePath();
        if (brokenFonts.contains(filePath))
            return Typeface.DEFAULT;
        Typeface typeface = (Typeface) typefaceCache.get(filePath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(fontItem.getFilePath());
            } catch (Exception e) {
                Logger.debug(e.getMessage());
            }
            if (typeface == null) {
                brokenFonts.add(filePath);
                return Typeface.DEFAULT;
            }
            typefaceCache.put(filePath, typeface);
        }
        return typeface;
    }

    /**
     * Copies a picked font into the font directory on an io thread and returns a code together
     * with the new FontItem. Codes are: 0 success; 1 missing or unsupported extension, or a name
     * that leaves the directory; 2 over the size limit; 3 old file could not be deleted; 4 copy
     * failed; 5 fontStore rejected the file. A null Uri is ignored.
     */
    public final void importFont(final Uri uri) {
        if (uri == null) {
            return;
        }

        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            String displayName = UriFiles.getDisplayName(requireContext(), uri);
            String extension = FileUtils.getFileExtension(displayName);
            if (extension == null) {
                return Pair2.of(1, (FontItem) null);
            }
            boolean supportExt = extension.equalsIgnoreCase("ttf")
                    || extension.equalsIgnoreCase("otf")
                    || extension.equalsIgnoreCase("woff")
                    || extension.equalsIgnoreCase("woff2");
            if (!supportExt) {
                return Pair2.of(1, (FontItem) null);
            }
            long fileLength = UriFiles.getFileSize(requireContext(), uri);
            // 50 * 1024 * 1024 = 52,428,800 bytes; larger files are refused with code 2.
            long maxSize = 50L * 1024 * 1024;
            if (fileLength > maxSize) {
                return Pair2.of(2, (FontItem) null);
            }
            // The target is the display name resolved inside the font directory. Comparing
            // canonical paths checks that the file's real parent is that directory, so a name such
            // as sub/a.ttf, or one containing .., is refused with code 1.
            File outputFile = new File(fontStore.getFontDirectory(), displayName);
            File fontDir = new File(String.valueOf(fontStore.getFontDirectory())).getCanonicalFile();
            if (!fontDir.equals(outputFile.getCanonicalFile().getParentFile())) {
                return Pair2.of(1, (FontItem) null);
            }
            // An existing file with the same name is replaced. If it cannot be deleted, the import
            // stops with code 3.
            if (outputFile.exists() && !outputFile.delete()) {
                return Pair2.of(3, (FontItem) null);
            }
            String savedPath = FileUtils.copyUriToFile(requireContext(), uri, outputFile);
            if (savedPath == null) {
                return Pair2.of(4, (FontItem) null);
            }
            FontItem fontItem = fontStore.addFont(savedPath);
            if (fontItem == null) {
                return Pair2.of(5, (FontItem) null);
            }
            return Pair2.of(0, fontItem);
        }).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler()).to(LifecycleProvider.from(getViewLifecycleOwner())))
                .subscribe(result -> {
                    // Runs on the main thread, with the subscription tied to the view lifecycle
                    // owner.
                    FontItem fontItem = (FontItem) ((Pair2) result).second;
                    if (fontItem != null) {
                        // Clears any earlier failure mark and cached face for this path, since the
                        // import may have replaced the file.
                        brokenFonts.remove(fontItem.getFilePath());
                        typefaceCache.remove(fontItem.getFilePath());
                        String string = currentFontName;
                        // If the imported file has the selected font's name but now loads only as
                        // the default face, and fonts is not empty, the selection moves to the
                        // first font. In every other case the empty branch leaves the selection as
                        // it is.
                        if (string == null || !string.equals(fontItem.getDisplayName()) || getTypeface(fontItem) != Typeface.DEFAULT || fonts.isEmpty()) {
                        } else {
                            selectFont((FontItem) fonts.get(0));
                        }
                        // Reloads the whole list from disk rather than inserting one item, which
                        // also picks up replaced files.
                        loadFonts();
                    } else {
                        Object errCode = ((Pair2) result).first;
                        // On failure, a toast shows the numeric code.
                        UiUtils.showToast(requireContext(), getString(ResourceIds.fontImportError, errCode));
                    }
                }, e -> {
                    Logger.error((Throwable) e);
                });
    }

    /**
     * Fonts with an empty name are never broken. For others, the answer depends on whether
     * getTypeface has already failed for the path, so it is false before the first load attempt.
     */
    public final boolean isFontBrokenAt(FontItem fontItem) {
        if (fontItem == null || StringUtils.isEmpty(fontItem.getDisplayName()))
            return false;
        return brokenFonts.contains(fontItem.getFilePath());
    }

    public final void renameFont(int index) {
        if (index < 0 || index >= fonts.size())
            return;
        FontItem fontItem = (FontItem) fonts.get(index);
        if (fontItem != null) {
            final String originDisplayName = fontItem.getDisplayName();
            // Splits at the last dot only when that dot is past the first character. Roboto.ttf
            // gives base Roboto and suffix ttf, while .hidden keeps the whole name as base with no
            // suffix.
            int lastIndexOf = originDisplayName.lastIndexOf('.');
            final String suffix = lastIndexOf > 0 ? originDisplayName.substring(lastIndexOf + 1) : "";
            final String baseName = lastIndexOf > 0 ? originDisplayName.substring(0, lastIndexOf) : originDisplayName;
            DialogBuilder.create(requireContext()).setTitle(getString(ResourceIds.renameFontTitle)).addInput(1, baseName, baseName, 1).setNegativeButtonRes(android.R.string.ok, (dialog, inputs) -> {
                // Empty input, or a name equal to the old base ignoring case, ends without
                // renaming.
                if (ColorUtils.isAnyEmpty(inputs.edits, 1))
                    return;
                String input = inputs.edits[0];
                if (baseName.equalsIgnoreCase(input))
                    return;
                // Reattaches the original extension, so typing Mono for Roboto.ttf gives Mono.ttf.
                String newName = input + (suffix.isEmpty() ? "" : "." + suffix);
                // Checked before renaming, while currentFontName still holds the old name.
                boolean currentSelected = originDisplayName.equals(currentFontName);
                FontItem newFontItem = fontStore.renameFont(originDisplayName, newName);
                // A null result from fontStore leaves the list and the selection unchanged.
                if (newFontItem != null) {
                    fonts.set(index, newFontItem);
                    if (currentSelected) {
                        selectFont(newFontItem);
                    }
                    refreshList(buildItems());
                }
            }).setPositiveButtonRes(android.R.string.cancel, null).show();
        }
    }

    /**
     * Changes the selection only for a non-null font that differs from the current one and is not
     * broken, and saves its display name to settings. The return value tells callers whether to
     * redraw.
     */
    public final boolean selectFont(FontItem fontItem) {
        boolean ret = false;
        if (fontItem != null &&
                !fontItem.getDisplayName().equals(currentFontName) &&
                !isFontBrokenAt(fontItem)) {
            currentFontName = fontItem.getDisplayName();
            settings.setCurrentFont(currentFontName);
            ret = true;
        }
        return ret;
    }

    private void loadFonts() {
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            // Lists fonts on an io thread. On the main thread it rereads the selected name from
            // settings, replaces fonts and rebuilds the rows; errors are only logged.
            return fontStore.listFonts();
        })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(getViewLifecycleOwner())))
                .subscribe(list -> {
                    currentFontName = settings.getCurrentFont();
                    fonts.clear();
                    fonts.addAll((List) list);
                    refreshList(buildItems());
                }, e -> {
                    Logger.error((Throwable) e);
                });
    }
}
