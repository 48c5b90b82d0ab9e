/*
 * Lists saved MHT pages and PDFs from download folders, newest first. The constructor picks the
 * folders once: the app's download directory always, plus the public Downloads directory before
 * Android Q. listFiles treats a path starting with the separator as a directory to scan on disk.
 * Any other path is matched as a relative path in MediaStore Downloads. Both sources go through
 * buildItem, which keeps only MHT and PDF entries.
 */
package unnamed;

import logging.Logger;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DownloadsFileSource implements ContextSource {

    /**
     * A path under the public Downloads directory. A folder whose path contains "mark.via.gp" is
     * treated by scanDirectory as holding saved pages.
     */
    public static final String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS
            + File.separatorChar + "mark.via.gp" + File.separatorChar + "offline";

    public DownloadsFileSource(Context context) {
        this.context = context.getApplicationContext();

        // From Q on, the public Downloads directory is not added, so the array has a single entry.
        final int size = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 1 : 2;
        searchDirs = new String[size];
        searchDirs[0] = FileUtils.getDownloadDirectory(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            searchDirs[1] = FileUtils.resolvePublicDirectory(Environment.DIRECTORY_DOWNLOADS, null);

        }

    }

    @Override
    public boolean exists(OfflineFile item) {
        return item != null && item.getUri() != null
                && UriStreams.exists(context, item.getUri());
    }

    @Override
    public List listFiles() {
        List<OfflineFile> items = new ArrayList<>();
        for (String dir : searchDirs) {
            if (dir.charAt(0) == File.separatorChar) {
                items.addAll(scanDirectory(dir));
            } else {
                items.addAll(queryMediaStore(dir));
            }
        }

        // newest first
        Collections.sort(items, (a, b) -> {
            // Later dates sort first. Equal dates keep their relative order because
            // Collections.sort is stable.
            if (a.getDate() == b.getDate()) return 0;

            return a.getDate() > b.getDate() ? -1 : 1;
        });
        return items;
    }

    public final Context context;
    public final String[] searchDirs;

    public final OfflineFile buildItem(Uri uri, String name,
                                    String mimeType, long created, long size) {
        // A null uri yields null, and callers skip null items.
        if (uri == null) return null;

        // A missing name falls back first to the uri's display name, then to "Untitled".
        if (name == null || name.isEmpty()) {
            name = UriStreams.getDisplayName(context, uri);
        }

        if (name == null || name.isEmpty()) {
            name = "Untitled";
        }

        String type = null;
        final int pos = name.lastIndexOf('.');
        // Example: "Report.Final.PDF" gives type "pdf" and title "Report.Final". A name with no
        // dot has a null type and keeps its whole name as the title.
        if (pos >= 0) {
            type = name.substring(pos + 1).toLowerCase(Locale.ROOT);
        }

        boolean multipart = false;
        boolean supported = false;
        // Either the MIME type or the extension qualifies an entry. Files scanned from disk pass a
        // null MIME type, so they are judged by extension alone.
        if ("multipart/related".equals(mimeType) || "mht".equals(type)) {
            supported = multipart = true;
        } else if ("application/pdf".equals(mimeType) || "pdf".equals(type)) {
            supported = true;
        }

        if (!supported) {
            return null;
        }

        final OfflineFile item = new OfflineFile(uri);
        // The check is pos > 0, not >= 0, so a name such as ".mht" keeps the whole name as its
        // title.
        item.setTitle(pos > 0 ? name.substring(0, pos) : name);
        // The stored MIME type is always one of these two values, whatever the source reported.
        item.setMimeType(multipart ? "multipart/related" : "application/pdf");
        item.setSize(size);
        item.setDate(created);

        return item;
    }

    public final List<OfflineFile> queryMediaStore(String dir) {
        // MediaStore.Downloads and RELATIVE_PATH exist only from Android Q, so earlier versions
        // get an empty list.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new ArrayList<>();
        }

        List<OfflineFile> items = new ArrayList<>();

        Uri base = MediaStore.Downloads.getContentUri("external");
        String[] proj = new String[]{
                MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.DATE_ADDED, MediaStore.Downloads.MIME_TYPE,
                MediaStore.Downloads.SIZE
        };

        // The trailing % makes this a prefix match, so entries in subfolders of dir are returned
        // too.
        String[] args = new String[]{dir + "%"};
        try {
            Cursor c = context.getApplicationContext().getContentResolver().query(base, proj,
                    MediaStore.Downloads.RELATIVE_PATH + " like ?",
                    args, MediaStore.Downloads.DATE_ADDED + " DESC");

            if (c == null) {
                return items;
            }

            //noinspection TryFinallyCanBeTryWithResources
            try {

                int indexId = c.getColumnIndexOrThrow(MediaStore.Downloads._ID),
                        indexName = c.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME),
                        indexDateAdded = c.getColumnIndexOrThrow(MediaStore.Downloads.DATE_ADDED),
                        indexMime = c.getColumnIndexOrThrow(MediaStore.Downloads.MIME_TYPE),
                        indexSize = c.getColumnIndexOrThrow(MediaStore.Downloads.SIZE);

                while (c.moveToNext()) {
                    long id = c.getLong(indexId);
                    String name = c.getString(indexName);
                    // DATE_ADDED is in seconds. Scaling it to milliseconds matches
                    // File.lastModified, so entries from both sources sort together.
                    long created = c.getLong(indexDateAdded) * 1000L;
                    String mime = c.getString(indexMime);
                    long size = c.getLong(indexSize);

                    OfflineFile item = buildItem(ContentUris.withAppendedId(base, id),
                            name, mime, created, size);
                    if (item == null) continue;

                    items.add(item);
                }

            } finally {
                c.close();
            }
        } catch (Exception e) {
            // On any failure, the items read so far are returned.
            Logger.warn(e);
            return items;
        }
        return items;
    }

    public final List<OfflineFile> scanDirectory(String dir) {
        List<OfflineFile> items = new ArrayList<>();

        if (dir == null || dir.isEmpty() || dir.charAt(0) != File.separatorChar) {
            return items;
        }

        File base = new File(dir);
        // A path that is unreadable, missing, or a plain file yields an empty list.
        if (!base.canRead() || !base.exists() || base.isFile()) {
            return items;
        }

        File[] files = base.listFiles();
        if (files == null || files.length == 0) {
            return items;
        }

        boolean viaOffline = dir.contains("mark.via.gp");

        for (File f : files) {
            OfflineFile item = buildItem(Uri.fromFile(f),
                    f.getName(), null, f.lastModified(), f.length());
            if (item == null) continue;
            // Outside the offline folder only PDFs are kept, so MHT files elsewhere are ignored.
            if (!viaOffline && !"application/pdf".equals(item.getMimeType())) continue;

            items.add(item);
        }

        return items;
    }
}
