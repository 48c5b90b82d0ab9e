/*
 * Saves favourite pages as one encoded line each, with URL, title and order, plus a zip of their
 * cached icon files, and restores both. The icon step runs whether or not the text step succeeded.
 * Every failure is logged rather than thrown. Restore reuses the same append-to-replace rule as
 * the bookmark backup. Icons are unzipped into iconsDir only when the favourites text file exists.
 */
package app.backup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.bookmarks2.LinkCodec;
import app.bookmarks2.OrderedLink;
import logging.Logger;
import app.model.HistoryItem;
import app.storage.DarkModeFlags;
import app.store.DataStore;
import app.util.IconCache;
import app.util.ZipUtils;

public class FavoritesBackup implements BackupHandler {

    private static final String fileName = "favorites.txt";
    private static final String iconsFileName = "icons.zip";
    private static final int RESTORE_REPLACE = 1;
    private static final int RESTORE_APPEND = 2;
    public final DataStore favoriteStore;
    public final String iconsDir;

    public FavoritesBackup(DataStore favoriteStore, String iconsDir) {
        this.favoriteStore = favoriteStore;
        this.iconsDir = iconsDir;
    }

    @Override
    public List<BackupFile> backup(BackupStorage backupStorage) {
        File favoritesFile = backupStorage.resolveFile(fileName);
        if (favoritesFile == null) {
            return Collections.emptyList();
        }

        // With no pages, neither the text file nor the icon zip is written.
        List<HistoryItem> pages = favoriteStore.listPages();
        if (pages.isEmpty()) {
            return Collections.emptyList();
        }

        List<BackupFile> backupFiles = new ArrayList<>();
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(favoritesFile))) {
            for (HistoryItem item : pages) {
                bw.write(LinkCodec.INSTANCE.encodeOrderedLink(item.getUrl(), item.getTitle(), item.getOrder()));
                bw.newLine();
            }
            bw.flush();
            // The file is reported only when every line was written without an IOException.
            backupFiles.add(new BackupFile(favoritesFile));
        } catch (IOException e) {
            Logger.error(e);
        }

        // Icons are skipped entirely when no icon directory is configured.
        if (iconsDir != null && !iconsDir.isEmpty()) {
            // A set is used so that pages sharing one icon path add it to the zip only once.
            Set<String> icons = new HashSet<>();
            for (HistoryItem item : pages) {
                String caches = IconCache.iconPath(iconsDir, item.getUrl());
                icons.add(caches);
            }

            File iconsFile = backupStorage.resolveFile(iconsFileName);
            if(iconsFile != null) {
                try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(iconsFile))) {
                    int iconsCount = 0;
                    for (String icon : icons) {
                        File iconFile = new File(icon);
                        // Pages whose icon was never cached are skipped.
                        if (!iconFile.isFile()) {
                            continue;
                        }
                        // The count is raised before copying, so an icon whose copy then fails
                        // still makes the zip count as non-empty.
                        iconsCount++;
                        try (FileInputStream fis = new FileInputStream(iconFile)) {
                            // Entries carry only the base file name, so restore unpacks them flat
                            // into iconsDir. ZipOutputStream rejects a second entry with the same
                            // name, and that lands in the catch below.
                            ZipEntry ze = new ZipEntry(iconFile.getName());
                            zos.putNextEntry(ze);
                            byte[] buffer = new byte[1024];
                            int len;
                            // The loop stops when read returns -1 at end of file.
                            while ((len = fis.read(buffer)) > 0) {
                                zos.write(buffer, 0, len);
                            }
                            zos.closeEntry();
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                    if (iconsCount > 0) {
                        backupFiles.add(new BackupFile(iconsFile));
                    }
                } catch (IOException e) {
                    Logger.error(e);
                }
            }

        }
        return backupFiles;
    }

    @Override
    public void restore(BackupStorage backupStorage, int restoreType) {

        File items = backupStorage.resolveFile(fileName);
        if (items != null && items.isFile()) {
            List<HistoryItem> pages = new ArrayList<>();
            try (BufferedReader br = new BufferedReader(new FileReader(items))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines the codec cannot parse yield null and are dropped.
                    OrderedLink item = LinkCodec.INSTANCE.parseOrderedLink(line);
                    if (item == null) continue;
                    HistoryItem page = new HistoryItem(item.getUrl(), item.getTitle());
                    page.setOrder(item.getOrder());
                    pages.add(page);
                }

                if (pages.size() > 0) {
                    boolean replaceMode = false;
                    if (restoreType == RESTORE_REPLACE) {
                        replaceMode = true;
                    } else if (restoreType == RESTORE_APPEND) {
                        int oldBookmarksCount = favoriteStore.listPages().size();
                        int newBookmarksCount = pages.size();
                        // The append becomes a replace unless the backup has at most half the
                        // current page count. For example, 8 current and 3 restored gives 5 < 4
                        // false, so the pages are appended.
                        if (newBookmarksCount > oldBookmarksCount
                                || (oldBookmarksCount - newBookmarksCount) < (oldBookmarksCount / 2)) {
                            replaceMode = true;
                        }
                    }
                    if (replaceMode) {
                        favoriteStore.prune();
                    }
                    // In append mode the pages are saved on top of the existing ones.
                    favoriteStore.savePages(pages);
                }
                // The refresh flag is set even when no line parsed, as long as reading did not
                // throw.
                DarkModeFlags.getInstance().setPendingRefresh(true);
            } catch (IOException e) {
                Logger.error(e);
            }


            File iconsFile = backupStorage.resolveFile(iconsFileName);
            if (iconsDir != null && !iconsDir.isEmpty() && iconsFile != null && iconsFile.isFile()) {
                File outputDir = new File(iconsDir);
                // The mkdirs result is ignored, and unzipping then reports any failure itself.
                if (!outputDir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    outputDir.mkdirs();
                }
                // getCanonicalPath can throw IOException; the absolute path is then used as the
                // target instead.
                try {
                    ZipUtils.unzipFile(iconsFile.getAbsolutePath(), outputDir.getCanonicalPath());
                } catch (IOException e) {
                    ZipUtils.unzipFile(iconsFile.getAbsolutePath(), outputDir.getAbsolutePath());
                }
            }
        }
    }
}
