/*
 * Finds saved PDF and MHTML pages on device storage and deletes them by URI. Each entry in
 * directories is either listed from the file system or queried from MediaStore's Downloads table.
 * Both paths pass rows through buildItem, which keeps only PDF or MHTML items and normalizes their
 * name and MIME type. listAll merges the results and sorts them newest first.
 */
package download;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.model.OfflinePage;

import app.util.FileUtils;
import app.util.UriFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import logging.Logger;

public class LocalDownloadSource implements DownloadSource {
    public static final String downloadDir =
            Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "mark.via.gp" + File.separatorChar + "offline";

    public final Context context;
    // Absolute paths are listed from the file system, relative ones are queried from MediaStore.
    public final String[] directories;

    public LocalDownloadSource(Context context) {
        this.context = context.getApplicationContext();
        // From Android Q only the offline directory is scanned; older versions also get a
        // downloads entry.
        directories = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[1] : new String[2];
        directories[0] = FileUtils.getOfflineDir(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            directories[1] = FileUtils.joinPath(Environment.DIRECTORY_DOWNLOADS, null);
        }
    }

    @Override
    public List listAll() {
        List list = new ArrayList();
        for (String directory : directories) {
            if (directory.charAt(0) == File.separatorChar) {
                list.addAll(listFiles(directory));
            } else {
                list.addAll(queryMediaStore(directory));
            }
        }

        // The two sources arrive in separate orders, so the merged list is sorted again by
        // lastModified, descending. For example, times 5 and 9 come out as 9, then 5.
        Collections.sort((List<OfflinePage>) list, (o1, o2) -> {
            long time1 = o1.getLastModified();
            long time2 = o2.getLastModified();
            if (time1 == time2) {
                return 0;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 1;
            }
        });

        return list;
    }

    @Override
    public boolean delete(OfflinePage file) {
        if (file != null && file.getFileUri() != null) {
            return UriFiles.deleteFile(context, file.getFileUri());
        }
        return false;
    }

    public final List queryMediaStore(String folder) {
        // MediaStore.Downloads exists only from API 29 (Q), so older versions and a missing
        // context yield an empty list.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new ArrayList();
        }

        List list = new ArrayList();
        Uri uri = MediaStore.Downloads.getContentUri("external");
        String[] projection = {
                MediaStore.Downloads._ID,
                MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.DATE_ADDED,
                MediaStore.Downloads.MIME_TYPE,
                MediaStore.Downloads.SIZE,
        };
        String selection = MediaStore.Downloads.RELATIVE_PATH + " like ?";
        // The LIKE pattern matches every row whose relative path starts with folder.
        String[] selectionArgs = new String[]{folder + "%"};
        String sortOrder = MediaStore.Downloads.DATE_ADDED + " DESC";
        // try-with-resources closes the cursor. Any exception, including a missing column from
        // getColumnIndexOrThrow, is logged, and whatever was collected so far is returned.
        try (Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, projection,
                selection, selectionArgs, sortOrder)) {
            if (cursor == null) {
                return list;
            }

            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
            int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);
            int addedIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_ADDED);
            int mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads.SIZE);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String name = cursor.getString(nameIndex);
                // DATE_ADDED is in seconds and File.lastModified is in milliseconds, so the
                // seconds are scaled: 60 becomes 60000. This lets both sources sort together.
                long added = cursor.getLong(addedIndex) * 1000;
                String mime = cursor.getString(mimeIndex);
                long size = cursor.getLong(sizeIndex);
                Uri itemUri = ContentUris.withAppendedId(uri, id);
                OfflinePage file = buildItem(itemUri, name, mime, added, size);
                if (file != null) {
                    list.add(file);
                }
            }
        } catch (Exception t) {
            Logger.printError(t);
        }
        return list;
    }

    public final List listFiles(String folder) {
        List list = new ArrayList();
        if (folder == null || folder.isEmpty() || folder.charAt(0) != File.separatorChar) {
            return list;
        }

        File dir = new File(folder);
        if (!dir.canRead() || !dir.exists() || dir.isFile()) {
            return list;
        }

        // A folder whose path contains the fixed segment also used in downloadDir keeps both PDF
        // and MHTML pages. Any other folder keeps PDFs only.
        boolean all = folder.contains("mark.via.gp");
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return list;
        }

        for (File file : files) {
            // No MIME type is passed, so buildItem decides from the file extension alone.
            OfflinePage offlineFile = buildItem(Uri.fromFile(file), file.getName(), null, file.lastModified(), file.length());
            if (offlineFile != null) {
                if (all) {
                    list.add(offlineFile);
                } else if ("application/pdf".equals(offlineFile.getMimeType())) {
                    list.add(offlineFile);
                }
            }
        }

        return list;
    }

    public final OfflinePage buildItem(Uri uri, String name, String mime, long lastModified, long size) {
        if (uri == null) {
            return null;
        }

        if (name == null || name.isEmpty()) {
            name = UriFiles.getDisplayName(context, uri);
        }

        if (name == null || name.isEmpty()) {
            name = "Untitled";
        }

        // The extension is whatever follows the last dot, lowercased; a name without a dot has
        // none.
        int dotIndex = name.lastIndexOf('.');
        String ext = dotIndex >= 0 ? name.substring(dotIndex + 1).toLowerCase(Locale.ROOT) : null;
        // 1 for MHTML, 0 for PDF
        int mimeType;
        // The MIME type is checked before the extension, and MHTML before PDF. For example, the
        // name Report.PDF with no MIME gives the extension pdf, so the result is a PDF item named
        // Report.
        if ("multipart/related".equals(mime) || "mht".equals(ext)) {
            mimeType = 1;
        } else if ("application/pdf".equals(mime) || "pdf".equals(ext)) {
            mimeType = 0;
        } else {
            return null;
        }

        OfflinePage item = new OfflinePage(uri);
        // The extension is stripped only when the dot is not the first character, so .pdf keeps
        // its full name.
        item.setName(dotIndex > 0 ? name.substring(0, dotIndex) : name);
        // Whatever was passed in, the stored MIME type is one of these two strings, which
        // listFiles compares against.
        item.setMimeType(mimeType == 0 ? "application/pdf" : "multipart/related");
        item.setSize(size);
        item.setLastModified(lastModified);
        return item;
    }
}
