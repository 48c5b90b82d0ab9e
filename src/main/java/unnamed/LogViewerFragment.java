/*
 * Displays the app's non-empty log files as monospace text, loading them 128 lines at a time
 * whenever the scroll view reaches its bottom, and offers toolbar actions to delete or export
 * them. reloadLogs rescans the files, writes device info and restarts reading. readNextChunk reads
 * on the io scheduler, then moves fileIndex and readOffset through the files and appends the text on
 * the main thread. Export zips the logs together with an info file and hands the archive to a mail
 * app or the share sheet.
 */
package unnamed;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import builder.ViewBuilder;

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

import androidx.core.content.FileProvider;

import com.valmeno.support.dialog.DialogBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import logging.Logger;
import com.valmeno.support.widget.TitleBar;

public class LogViewerFragment extends BaseFormFragment {

  public TextView logView;
  public TitleBar toolbar;
  /**
   * Files found by the last reloadLogs, read in order by readNextChunk and passed to the delete
   * and export actions.
   */
  public List<File> logFiles;
  public int fileIndex = 0;
  /**
   * Guards against overlapping reads when several scroll events hit the bottom; it is cleared when
   * a chunk's text is delivered.
   */
  public boolean loading = false;
  /**
   * Characters already read from the current file, counting each line's length plus one for its
   * terminator; reset to 0 for each new file.
   */
  public long readOffset = 0;
  private int readGeneration = 0;

  public static void onReachBottom(LogViewerFragment fragment) {
    fragment.readNextChunk();
  }

  /**
   * Returns entries that route to this screen under the key about.debugging_log, with its
   * breadcrumb path and the extra strings given.
   */
  public static List createEntries(Context context) {
    FragmentRouter router = new FragmentRouter(
        context,
        LogViewerFragment.class,
        new int[] {ResourceIds.breadcrumbRoot, ResourceIds.breadcrumbAbout, ResourceIds.debuggingLog}
    );
    router.addEntry("about.debugging_log", -1, ResourceIds.debuggingLog, "调试日志", "版本", "debugging info", "version");
    return router.build();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    reloadLogs();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container) {
    final FastScrollScrollView scrollView = new FastScrollScrollView(requireContext()) {
      @Override
      public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() > 0) {
          View child = getChildAt(getChildCount() - 1);
          // Fires only at exact zero: a child bottom of 2000, a height of 800 and a scrollY of
          // 1200 give 0, so the next chunk loads.
          if (child.getBottom() - (getHeight() + getScrollY()) == 0) {
            onReachBottom(LogViewerFragment.this);
          }
        }
      }
    };

    ScrollView container2 = (ScrollView) new ViewBuilder(scrollView,
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        .apply(view -> {
          FastScrollScrollView target = (FastScrollScrollView) view;
          target.setFillViewport(true);
          ViewEffects.applyOverScroll(target);
          ViewEffects.applyScrollbarStyle(target);
        }).build();

    logView = (TextView) new ViewBuilder(new TextView(requireContext()),
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        .padding(UiUtils.dp(requireContext(), 16.0F))
        .apply(view -> {
          TextView target = (TextView) view;
          target.setTextIsSelectable(true);
          target.setTypeface(Typeface.MONOSPACE);

          TextStyles.applyColor(target, ThemeColors.primaryText(requireContext()));
          TextStyles.applyDefaultStyle(target);
          ViewEffects.setClickFeedback(target, false);
        }).build();
    container2.addView(logView);

    return container2;
  }

  @Override
  public void onSetupToolbar(TitleBar toolbar) {
    super.onSetupToolbar(toolbar);

    this.toolbar = toolbar;
    ToolbarHelper.setTitle(toolbar, ResourceIds.debuggingLog);

    toolbar.addMenuItem(
        new TitleBar.MenuItem2(
            UiUtils.newId(),
            0,
            IconFactory.create(requireContext(), DrawableRes.clearLogs, ResourceIds.clearLogsIconLabel),
            getString(ResourceIds.clearLogs)
        ),
        view -> {
          // Takes the list at click time, and the confirm callback then deletes that same
          // snapshot.
          final List<File> logFiles = this.logFiles;
          if (logFiles != null && !logFiles.isEmpty()) {
            ConfirmPopup.create(
                view.getContext(),
                getString(ResourceIds.clearLogsConfirm),
                ResourceIds.clearLogs,
                () -> countValidFiles(logFiles)
            ).showAt(view);
          }
        }
    );
    toolbar.addMenuItem(
        new TitleBar.MenuItem2(
            UiUtils.newId(),
            0,
            IconFactory.create(requireContext(), DrawableRes.exportLogs, ResourceIds.exportLogsIconLabel),
            getString(ResourceIds.exportLogs)
        ),
        view -> exportLogs(logFiles)
    );
  }

  /**
   * Deletes each file on the io scheduler and counts the successful deletions; when at least one
   * succeeded, reloadLogs refreshes the list and the text on the main thread.
   */
  public void countValidFiles(List<File> logFiles) {
    if (logFiles == null || logFiles.isEmpty()) return;

    ((ScopedSingle) AsyncSingle.fromCallable(() -> {
          int zipFileCount = 0;

          for (File file : logFiles) {
            if (FileUtils.delete(file)) {
              zipFileCount++;
            }
          }

          return zipFileCount;
        }).subscribeOn(BackgroundSchedulers.io())
        .observeOn(MainSchedulers.mainThread())
        .bindTo(LifecycleScope.from(getViewLifecycleOwner())))
        .subscribe(zipFileCount -> {
          if ((Integer) zipFileCount > 0) {
            reloadLogs();
          }
        }, th -> {
          ((Throwable) th).printStackTrace();
        });
  }

  /**
   * Sends the zip as a mail attachment to the feedback address and returns false when starting the
   * activity throws, such as when no mail app is installed, so the caller can fall back.
   */
  public final boolean sendByEmail(File zipFile) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
    intent.putExtra(Intent.EXTRA_TEXT, "");
    intent.putExtra(Intent.EXTRA_SUBJECT, "Via Issue Report");
    Uri uri = Uri.fromFile(zipFile);
    if (Build.VERSION.SDK_INT >= 24) {
      uri = FileProvider.getUriForFile(requireContext(), "mark.via.gp.provider", zipFile);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(intent);
      return true;
    } catch (Exception unused) {
      return false;
    }
  }

  /**
   * Keeps only FileLogEntry paths from Logger that exist as regular files longer than zero
   * bytes, so missing or empty logs are never shown, deleted or exported.
   */
  public final List<File> collectLogFiles() {
    List<File> allFiles = new ArrayList<>();
    List<Logger.Entry> entries = (List<Logger.Entry>) Logger.getTrees();
    for (Logger.Entry entry : entries) {
      if (entry instanceof FileLogEntry) {
        allFiles.add(new File(((FileLogEntry) entry).getPath()));
      }
    }

    List<File> validFiles = new ArrayList<>();
    for (File file : allFiles) {
      if (file.exists() && file.isFile()) {
        long size = file.length();
        if (size > 0) {
          validFiles.add(file);
        }
      }
    }

    return validFiles;
  }

  /**
   * Returns at once while a read is in flight; otherwise it reads up to 128 lines of the current
   * file, starting at readOffset, in the background and appends them.
   */
  public final void readNextChunk() {
    if (loading) {
      return;
    }

    // fileIndex equals logFiles.size() once the last file is finished, so loading stops until
    // reloadLogs resets it.
    if (fileIndex < 0 || fileIndex >= logFiles.size()) {
      return; // 文件索引无效，不加载
    }

    loading = true;
    final List<File> files = logFiles;
    final int[] nextIndex = {fileIndex};
    final long[] nextOffset = {readOffset};
    final int generation = readGeneration;
    ((ScopedObservable) AsyncObservable.fromCallable(() -> {
      StringBuilder buffer = new StringBuilder();
      File file = files.get(nextIndex[0]);
      // A file deleted since collection is skipped with an empty chunk.
      if (!file.exists()) {
        nextIndex[0]++;
        nextOffset[0] = 0;
        return buffer.toString();
      }

      try (InputStreamReader inputStream = new InputStreamReader(
          new FileInputStream(file),
          "UTF-8"
      );
           BufferedReader reader = new BufferedReader(inputStream)) {

        // skip reports the characters it actually skipped, so for a file that shrank, readOffset
        // becomes its real end.
        nextOffset[0] = reader.skip(nextOffset[0]);
        String line = null;

        // read at most 128 lines per chunk
        for (int i = 0; i < 128; i++) {
          line = reader.readLine();
          if (line == null) {
            break;
          }
          // For example, lines ab and cde add 3 and 4, so the next chunk skips 7 characters.
          nextOffset[0] += line.length() + 1;
          buffer.append(line).append("\n");
        }

        // A null line means the end of the file was hit; a chunk that stopped at the 128-line
        // limit stays on this file.
        if (line == null) {
          nextIndex[0]++;
          nextOffset[0] = 0;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      return buffer.toString();
    }).subscribeOn(BackgroundSchedulers.io()).observeOn(MainSchedulers.mainThread())
        .bindTo(LifecycleScope.from(getViewLifecycleOwner())))
        .subscribe(
            data -> {
              if (generation != readGeneration) {
                return;
              }
              fileIndex = nextIndex[0];
              readOffset = nextOffset[0];
              // Cleared before appending so the next bottom event can load another chunk.
              loading = false;
              logView.setTextIsSelectable(false);
              logView.append((CharSequence) data);
              logView.setTextIsSelectable(true);
              logView.post(() -> {
                if (getView() != null && !((View) logView.getParent()).canScrollVertically(1)) {
                  readNextChunk();
                }
              });
            },
            th -> Logger.logError((Throwable) th)
        );
  }

  /**
   * Needs logView and toolbar to be set already. Resets the text to device info plus a blank line
   * and the position to the first file at offset 0, then loads the first chunk.
   */
  public final void reloadLogs() {
    this.logFiles = collectLogFiles();
    toolbar.setItemVisible(0, !this.logFiles.isEmpty());

    logView.setText(DeviceInfo.describe(requireContext()));
    logView.append("\n\n");
    this.fileIndex = 0;
    this.readOffset = 0;
    this.loading = false;
    this.readGeneration++;

    readNextChunk();
  }

  /**
   * Shows a progress dialog that cannot be cancelled. In the background it writes device info to
   * info.txt beside the first log, then zips that file with all logs as
   * via-log-yyyyMMdd-HHmmss.zip in the same directory; the dialog closes on success or error.
   */
  public final void exportLogs(List<File> logFiles) {
    if (logFiles.size() <= 0) return;

    DialogBuilder dialog = DialogBuilder.create(requireContext())
        .setProgressRes(ResourceIds.progressMessage)
        .setCancelable(false)
        .setCanceledOnTouchOutside(false);
    dialog.show();

    File outputDir = logFiles.get(0).getParentFile();
    String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
    String zipFileName = "via-log-" + timestamp + ".zip";
    File zipFile = new File(outputDir, zipFileName);

    // Read before the background work starts, since it needs requireContext.
    String baseInfo = DeviceInfo.describe(requireContext());
    ((ScopedObservable) AsyncObservable.fromCallable(() -> {
          File infoFile = new File(outputDir, "info.txt");
          FileUtils.writeText(infoFile, baseInfo);

          List<File> allFiles = new ArrayList<File>(logFiles);
          allFiles.add(infoFile);

          return ZipUtils.zipFiles(zipFile.getAbsolutePath(), allFiles);
        }).subscribeOn(BackgroundSchedulers.io()).observeOn(MainSchedulers.mainThread())
        .bindTo(LifecycleScope.from(getViewLifecycleOwner())))
        .subscribe(
            result -> {
              // 优先使用邮件附件分享，在可分享列表无邮箱应用的情况下使用普通分享
              if ((Boolean) result && zipFile.exists()) {
                // When prefersShareSheet is true, the mail attempt is skipped.
                if (!AppVariant.prefersShareSheet()) {
                  if (!sendByEmail(zipFile)) {
                    shareZipFile(zipFile);
                  }
                } else {
                  shareZipFile(zipFile);
                }
              }
              dialog.dismiss();
            },
            th -> {
              dialog.dismiss();
            }
        );
  }

  /**
   * Shares the zip with any app through a zip-type send intent; unlike sendByEmail, a failure from
   * startActivity is not caught here.
   */
  public final void shareZipFile(File zipFile) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("application/zip");
    Uri uri = Uri.fromFile(zipFile);
    if (Build.VERSION.SDK_INT >= 24) {
      uri = FileProvider.getUriForFile(requireContext(), "mark.via.gp.provider", zipFile);
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(shareIntent);
  }
}
