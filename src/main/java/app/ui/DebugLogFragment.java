/*
 * Shows device info followed by the app's file logs in a scrollable monospace text view, reading
 * the logs lazily in chunks of up to 128 lines. refreshLog collects the non-empty log files from
 * the logger's file trees, resets the cursor (fileIndex, readOffset) and starts loadLogChunk.
 * loadLogChunk reads on the io scheduler and appends on the main thread. Reaching the bottom of
 * the scroll view, or having text too short to scroll, triggers the next chunk. The loading flag
 * allows only one read at a time, and loadGeneration drops results from reads started before a
 * refresh. Title bar actions delete the logs after confirmation, or zip them with a device info
 * file and hand the zip to an email or share intent.
 */
package app.ui;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static app.resources.ids.ResourceIds.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.fragment.BaseListFragment;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import app.ui.choice.DialogBuilder;
import app.ui2.FileLogTree;
import app.util.BuildConfig;
import app.util.ChannelUtils;
import app.util.FileUtils;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import app.util.ZipUtils;

import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.via.settings.search.SearchItemBuilder;


import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import logging.Logger;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class DebugLogFragment extends BaseListFragment {
    /**
     * Replaced on every refresh. A running read keeps its own reference to the previous list.
     */
    public List logFiles;
    /**
     * Read cursor: fileIndex is the position in logFiles, and readOffset is the number of
     * characters of that file already shown. Both are written only on the main thread when a chunk
     * result is accepted.
     */
    public int fileIndex = 0;
    public long readOffset = 0;
    public boolean loading = false;
    public TextView logView;
    public TitleBar actionMenu;
    /**
     * Bumped by refreshLog so that a chunk read started before it is discarded.
     */
    private int loadGeneration = 0;

    public static List buildSearchIndex(Context context) {
        int[] keywords = new int[]{kw_debugging_info, kw_version, title_debugging_log};
        var builder = new SearchItemBuilder(context, DebugLogFragment.class, keywords);
        builder.addWithTitleRes("about.debugging_log", -1, title_debugging_log, "调试日志", "版本", "debugging info", "version");
        return builder.getItems();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLog();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        ScrollView scrollView = new ScrollView(getContext()) {
            @Override
            public void onScrollChanged(int l, int t, int oldL, int oldT) {
                super.onScrollChanged(l, t, oldL, oldT);
                // Load the next chunk once scrolled to the very bottom
                if (getChildCount() > 0) {
                    View child = getChildAt(getChildCount() - 1);
                    int diff = (child.getBottom() - (getHeight() + getScrollY()));
                    if (diff == 0) {
                        loadMore(DebugLogFragment.this);
                    }
                }
            }
        };
        ScrollView view = (ScrollView) new ViewBuilder(scrollView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .apply(v -> {
                    ScrollView sv = (ScrollView) v;
                    // fillViewport stretches the text to at least the viewport height.
                    sv.setFillViewport(true);
                    ViewStyles.disableOverScroll(sv);
                    ViewStyles.applyFastScroll(sv);
                }).build();

        logView = (TextView) new ViewBuilder(new TextView(getContext()), new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .textSize(ViewUtils.dpToPx(getContext(), 16))
                .apply(v -> {
                    TextView tv = (TextView) v;
                    tv.setTextIsSelectable(true);
                    tv.setTypeface(Typeface.MONOSPACE);
                    TextViewUtils.setTextSizePx(tv, ThemeDrawables.getSmallSize(getContext()));
                    TextViewUtils.setPrimaryTextColor(tv);
                    ViewStyles.setTextDirection(tv, false);
                }).build();
        view.addView(logView);
        return view;
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        actionMenu = titleBar;
        ToolbarTitle.bindTitleRes(titleBar, title_debugging_log);

        // Both menu items are in group 0, so refreshLog hides or shows them together depending on
        // whether any log file exists.
        DebugLogFragment fragment = this;

        // Add menu items
        titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, SkinDrawables.getDrawable(this.getContext(), DrawableRes.ic_delete, ResourceIds.icon_delete_key), getString(delete)), (v) -> fragment.showExportDialog(fragment.logFiles));
        // The delete item goes through a confirmation dialog, while the save item zips the current
        // files directly.
        titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, SkinDrawables.getDrawable(this.getContext(), DrawableRes.ic_save, ResourceIds.icon_save_key), getString(blocked_search_save)), (v) -> fragment.zipLogs(fragment.logFiles));
    }

    /**
     * Deletes each file on the io scheduler and counts only the deletions that succeeded. The view
     * is refreshed only if at least one file was removed. A null or empty list does nothing.
     */
    public void countFiles(List files) {
        if (files != null && !files.isEmpty()) {
            Single.<Integer>fromSupplier(() -> {
                        int count = 0;
                        for (var file : files) {
                            if (FileUtils.deleteRecursively((File) file)) {
                                ++count;
                            }
                        }

                        return count;
                    }).subscribeOn(AppSchedulers.io())
                    .observeOn(MainThreadSchedulers.getMainScheduler())
                    .to(LifecycleProvider.bindToLifecycle(DebugLogFragment.this)).subscribe((integer) -> {
                        if (integer > 0) {
                            DebugLogFragment.this.refreshLog();
                        }

                    }, (throwable) -> throwable.printStackTrace());
        }
    }

    /**
     * The file is attached as a stream. On Android 7 (N) and above it is exposed through a
     * FileProvider content URI with a read grant, because file URIs shared with other apps are
     * rejected there. Returns false when startActivity throws, which lets zipLogs fall back to a
     * plain share.
     */
    public final boolean sendByEmail(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Via Issue Report");
        Uri filePath = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filePath = FileProvider.getUriForFile(this.getContext(), "mark.via.gp.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(Intent.EXTRA_STREAM, filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Takes only the logger trees that are FileLogTree instances, in the order getTrees returns
     * them. It then keeps just the paths that exist, are regular files and are not empty.
     */
    public final List collectLogFiles() {
        List files = new ArrayList<>();

        for (Logger.Entry info : Logger.getTrees()) {
            if (info instanceof FileLogTree) {
                files.add(new File(((FileLogTree) info).getFilePath()));
            }
        }

        List res = new ArrayList<>();

        for (Object file : files) {
            File fileX = (File) file;
            if (fileX.exists() && fileX.isFile() && fileX.length() > 0L) {
                res.add(fileX);
            }
        }

        return res;
    }

    public final void loadLogChunk() {
        // Returns without doing anything while a read is running or after the cursor has passed
        // the last file. The end of the log is detected that way.
        if (!this.loading) {
            if (this.fileIndex >= 0 && this.fileIndex < this.logFiles.size()) {
                this.loading = true;
                final int generation = this.loadGeneration;
                final List files = this.logFiles;
                // The cursor is copied into one-element arrays because the background lambda must
                // change values it captured. The fields take these values only when the result is
                // accepted, so a dropped result leaves the cursor unchanged.
                final int[] index = {this.fileIndex};
                final long[] offset = {this.readOffset};

                DebugLogFragment fragment = this;

                Single.fromCallable(() -> {
                            StringBuilder sb = new StringBuilder();

                            var file = (File) files.get(index[0]);

                            // A file deleted since collection is skipped with an empty chunk. The
                            // post-append check then requests the next file.
                            if (!file.exists()) {
                                index[0]++;
                                offset[0] = 0;
                                return sb;
                            }

                            try (var inputReader = new InputStreamReader(new FileInputStream(file), "UTF-8"); var reader = new BufferedReader(inputReader)) {
                                // skip returns the number of characters actually skipped, so a
                                // file that shrank moves the offset back to its real end.
                                offset[0] = reader.skip(offset[0]);

                                String line = null;
                                int lineCount = 0;

                                // Each line adds its length plus 1 for the newline that readLine
                                // removed. For example, lines "ab" and "cde" advance the offset by
                                // 3 and then 4, for 7 in total.
                                while (lineCount < 128 && (line = reader.readLine()) != null) {
                                    offset[0] = offset[0] + (long) line.length() + 1L;
                                    sb.append(line).append("\n");
                                    ++lineCount;
                                }

                                // line is null only when the loop ended at end of file rather than
                                // at the 128-line limit, so the cursor moves to the start of the
                                // next file. If exactly 128 lines remained, the next call reads
                                // zero lines and advances then.
                                if (line == null) {
                                    index[0]++;
                                    offset[0] = 0;
                                }
                            } catch (IOException unused) {
                                // On a read error the text gathered so far is still returned, with
                                // the cursor as far as it got.
                                unused.printStackTrace();
                            }

                            return sb.toString();
                        }).subscribeOn(AppSchedulers.io())
                        .observeOn(MainThreadSchedulers.getMainScheduler())
                        .to(LifecycleProvider.bindToLifecycle(this))
                        .subscribe((result) -> {
                            // A refresh since this read started makes the result stale, and it is
                            // dropped. loading is not reset here, because refreshLog already reset
                            // it.
                            if (generation != this.loadGeneration) {
                                return;
                            }
                            this.fileIndex = index[0];
                            this.readOffset = offset[0];
                            this.loading = false;
                            this.logView.setTextIsSelectable(false);
                            this.logView.append(result);
                            this.logView.setTextIsSelectable(true);
                            // Keep loading while the text does not yet fill the viewport, since no
                            // scroll event can fire then.
                            this.logView.post(() -> {
                                // The parent is the ScrollView. If it cannot scroll further down,
                                // no scroll event will come, so the next chunk is requested
                                // directly. This repeats until the view fills or the files run
                                // out.
                                if (!((View) this.logView.getParent()).canScrollVertically(1)) {
                                    loadMore(this);
                                }
                            });
                        }, (throwable) -> Logger.logError(throwable));
            }

        }
    }

    /**
     * Uses actionMenu, so onHeaderActionCreated must have run before the first call from
     * onViewCreated.
     */
    public final void refreshLog() {
        this.logFiles = this.collectLogFiles();
        boolean hasFiles = !this.logFiles.isEmpty();
        this.actionMenu.setMenuItemVisibilityByGroup(0, hasFiles);
        logView.setText(BuildConfig.getDeviceInfo(getContext()));
        logView.append("\n\n");

        // Bumping the generation and clearing loading lets a new read start at once, while any
        // read still running is discarded when it finishes.
        loadGeneration++;
        fileIndex = 0;
        readOffset = 0;
        loading = false;
        this.loadLogChunk();
    }

    /**
     * Static entry point used by the scroll listener and the post-append check.
     */
    public static void loadMore(DebugLogFragment fragment) {
        fragment.loadLogChunk();
    }

    /**
     * Asks for confirmation first. The delete button runs countFiles, which deletes the files; the
     * other button only cancels.
     */
    public final void showExportDialog(List files) {
        // A null or empty list shows no dialog.
        if (files != null && !files.isEmpty()) {
            DialogBuilder dialog = DialogBuilder.create(this.getContext());
            DebugLogFragment fragment = this;

            dialog.setTitleRes(delete)
                    .setMessageText(this.getString(delete_confirm, "logs"))
                    .setNegativeButtonRes(delete, (d, w) -> fragment.countFiles(files))
                    .setPositiveButtonRes(android.R.string.cancel, null).show();
        }
    }

    public final void zipLogs(List files) {
        // An empty list returns immediately. The list must not be null, because size is called on
        // it.
        if (files.size() <= 0) return;

        DialogBuilder dialog = DialogBuilder.create(getContext())
                .setProgressRes(common_loading)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        dialog.show();

        // The zip and info.txt are written in the directory of the first log file. The zip name
        // carries the local time to the second, so two exports in the same second produce the same
        // name.
        File firstFile = (File) files.get(0);
        File rootPath = firstFile.getParentFile();
        String date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault())
                .format(System.currentTimeMillis());

        var zipName = "via-log-" + date + ".zip";
        var zipFile = new File(rootPath, zipName);
        var infoText = BuildConfig.getDeviceInfo(getContext());

        DebugLogFragment fragment = this;
        // Device info is written to info.txt and added to a copy of the list, so the caller's list
        // is left unchanged. The result is whatever ZipUtils reports.
        Single.fromCallable(() -> {
                    var infoFile = new File(rootPath, "info.txt");
                    FileUtils.writeTextFile(infoFile, infoText);
                    List allFiles = new ArrayList(files);
                    allFiles.add(infoFile);
                    return ZipUtils.zipFiles(zipFile.getAbsolutePath(), allFiles);
                }).subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindToLifecycle(this))
                .subscribe((success) -> {
                    // Nothing is sent unless zipping succeeded and the file exists. The progress
                    // dialog is closed in every case, including errors.
                    if (success && zipFile.exists()) {
                        // Test-channel builds always use the generic share. Other builds try email
                        // first and share only if no email activity could be started.
                        if (ChannelUtils.isTestChannel()) {
                            fragment.shareZip(zipFile);
                        } else {
                            if (!fragment.sendByEmail(zipFile)) {
                                fragment.shareZip(zipFile);
                            }
                        }
                    }

                    dialog.dismiss();
                }, (throwable) -> dialog.dismiss());
    }

    /**
     * Same URI handling as sendByEmail. Here startActivity is not wrapped, so a missing handler
     * throws.
     */
    public final void shareZip(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this.getContext(), "mark.via.gp.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
