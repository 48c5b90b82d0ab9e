/*
 * Stateless helpers used around a download. They rewrite Dropbox share links into direct-download
 * links, guess a MIME type from a URL, log failed downloads, trigger media scanning and fill in
 * MediaStore metadata. They also create the destination file, trying several names and
 * directories. applyDropboxRawLink and prepareDestination change the DownloadInfo they are given;
 * the others only read their arguments.
 */
package mark.via.download;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.valmeno.support.utils.RomUtils;

import model.DownloadInfo;
import model.DownloadStatus;

import logging.Logger;

import mime.MimeTypes;
import net.UrlUtils;

import okhttp3.HttpUrl;

import app.util.UriFiles;

public abstract class DownloadUtils {

    public static void applyDropboxRawLink(DownloadInfo downloadInfo) {
        HttpUrl rPort = HttpUrl.parse(downloadInfo.getUrl());
        if (rPort == null) {
            return;
        }
        boolean dropboxContentHost = "dl.dropboxusercontent.com".equals(rPort.host()) || rPort.host().endsWith(".dl.dropboxusercontent.com");
        if (dropboxContentHost) {
            // A content-host URL with no referrer is left unchanged.
            if (downloadInfo.getReferrer() == null) {
                return;
            }
            rPort = HttpUrl.parse(downloadInfo.getReferrer());
        }
        // Also covers a referrer that fails to parse, which leaves rPort null.
        if (rPort == null || (!"www.dropbox.com".equals(rPort.host()) && !"dropbox.com".equals(rPort.host())) || (!rPort.encodedPath().startsWith("/scl/fi/") && !rPort.encodedPath().startsWith("/s/"))) {
            return;
        }
        downloadInfo.setUrl(rPort.newBuilder().removeAllQueryParameters("raw").setQueryParameter("dl", "1").fragment(null).build().toString());
        downloadInfo.setRawLink(true);
        downloadInfo.setRedirectCount(1);
    }

    /**
     * A MIME type from a data URL wins. Otherwise the query is dropped and the extension runs from
     * the last dot after the last slash, so ".../a.tar.gz?x=1" gives "gz". A trailing slash,
     * no slash or no dot gives the default.
     */
    public static String guessMimeType(String url, String defaultMimeType) {
        String dataUrlMimeType = UrlUtils.getDataUrlMimeType(url);
        if (dataUrlMimeType != null) {
            return dataUrlMimeType;
        }

        // Decoding first means percent-encoded slashes, dots and question marks count when
        // splitting the URL below.
        String decode = Uri.decode(url);
        if (decode != null && !decode.isEmpty()) {
            int firstQuestion = decode.indexOf('?');
            // Only a '?' after the first character cuts the query; a string that starts with '?'
            // keeps it.
            if (firstQuestion > 0) {
                decode = decode.substring(0, firstQuestion);
            }

            if (!decode.endsWith("/")) {
                // Holds the index just past the last slash, so 0 means there is no slash.
                int lastDot = decode.lastIndexOf('/') + 1;
                if (lastDot > 0) {
                    int extDot = decode.lastIndexOf('.');
                    // The dot must lie in the last path segment; a dot only in a directory name,
                    // as in /a.b/c, gives the default.
                    if (extDot >= lastDot) {
                        String extension = decode.substring(extDot + 1);
                        return MimeTypes.getMimeTypeFromExtension(extension, defaultMimeType);
                    }
                }
            }
            return defaultMimeType;
        } else {
            return defaultMimeType;
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Logs only failed downloads that have a URL. The referrer is passed as null when it equals
     * the URL, and any stored throwable is logged separately afterwards.
     */
    public static void logDownloadFailure(DownloadInfo downloadInfo) {
        if (downloadInfo == null || downloadInfo.getUrl() == null || !DownloadStatus.isFailed(downloadInfo.getStatus())) {
            return;
        }
        boolean samePage = downloadInfo.getUrl().equals(downloadInfo.getReferrer());
        Logger.logWarn("Failed to download: %s, referer: %s", downloadInfo.getUrl(), samePage ? null : downloadInfo.getReferrer());
        if (downloadInfo.getThrowable() != null) {
            Logger.logError(downloadInfo.getThrowable());
        }
    }

    public static void scanMediaFile(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        // When either RomUtils check passes, the MediaStore update runs on the RxJava io
        // scheduler, and its errors are logged. The scan below runs either way, but only for URIs
        // that UriFiles treats as file URIs and that have a path.
        if (RomUtils.isOppo() || RomUtils.isOnePlus()) {
            Context app = context.getApplicationContext();
            io.reactivex.rxjava3.core.Completable.fromAction(() -> {
                DownloadUtils.updateMediaMetadata(app, uri);
            }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(() -> {
            }, throwable -> {
                Logger.logError(throwable);
            });
        }
        if (UriFiles.isFileUri(uri) && uri.getPath() != null) {
            MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, null);
        }
    }

    /**
     * Acts only on Android Q and later, and only on URIs under the external MediaStore Downloads
     * collection: same scheme and authority, with a path below the collection path plus a slash.
     */
    public static void updateMediaMetadata(Context context, Uri uri) {
        if (context == null || uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Uri downloadsUri = MediaStore.Downloads.getContentUri("external");
        if (downloadsUri.getScheme().equals(uri.getScheme())
                && downloadsUri.getAuthority().equals(uri.getAuthority())
                && uri.getPath() != null
                && uri.getPath().startsWith(downloadsUri.getPath() + "/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so width and height stay unset (not positive) when the
            // file is not a decodable image and are then left out.
            options.inJustDecodeBounds = true;

            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
                if (pfd == null) {
                    return;
                }
                BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                ContentValues values = new ContentValues();
                int width = options.outWidth;
                int height = options.outHeight;

                if (width > 0 && height > 0) {
                    values.put(MediaStore.MediaColumns.WIDTH, width);
                    values.put(MediaStore.MediaColumns.HEIGHT, height);
                }

                // A negative stat size means the size is unknown and is skipped. The update runs
                // only when at least one value was found; try-with-resources closes the
                // descriptor, and any failure is logged.
                long size = pfd.getStatSize();
                if (size >= 0) {
                    values.put(MediaStore.MediaColumns.SIZE, size);
                }

                if (values.size() > 0) {
                    context.getContentResolver().update(uri, values, null, null);
                }
            } catch (Exception e) {
                Logger.logException(e, "Failed to update image metadata for uri: %s", uri);
            }

        }
    }

    /**
     * Returns 2 when the info, its directory or its file name is missing. Returns 0 when the
     * info's URI already exists, leaving everything unchanged. Returns 3 when no file could be
     * created. Returns 1 after creating a file and storing its URI and display name in the info.
     * Creation tries the original name, then a time-suffixed name, then both names in
     * defaultDirectory when that directory is different.
     */
    public static int prepareDestination(Context context, DownloadInfo downloadInfo, String defaultDirectory) {
        if (downloadInfo == null || isEmpty(downloadInfo.getDirectory()) || isEmpty(downloadInfo.getFileName())) {
            return 2;
        }
        if (UriFiles.exists(context, downloadInfo.getUri())) {
            return 0;
        }

        Uri createdFileUri = UriFiles.createFile(context, downloadInfo.getDirectory(), downloadInfo.getFileName(), downloadInfo.getMimeType());
        if (createdFileUri == null) {
            String fileName = downloadInfo.getFileName();
            // The suffix goes before the first dot, so "a.tar.gz" becomes "a_<hex millis>.tar.gz".
            // A name without a dot, or one starting with a dot, gets the suffix at the end.
            int dotIndex = fileName.indexOf('.');
            String suffix = "_" + Long.toHexString(System.currentTimeMillis());
            String alternateName = dotIndex > 0
                    ? fileName.substring(0, dotIndex) + suffix + fileName.substring(dotIndex)
                    : fileName + suffix;

            createdFileUri = UriFiles.createFile(context, downloadInfo.getDirectory(), alternateName, downloadInfo.getMimeType());
            if (createdFileUri == null && defaultDirectory != null && !defaultDirectory.equals(downloadInfo.getDirectory())) {
                createdFileUri = UriFiles.createFile(context, defaultDirectory, fileName, downloadInfo.getMimeType());
                if (createdFileUri == null) {
                    createdFileUri = UriFiles.createFile(context, defaultDirectory, alternateName, downloadInfo.getMimeType());
                }
                if (createdFileUri != null) {
                    // The directory is switched only when the fallback directory actually produced
                    // a file.
                    downloadInfo.setDirectory(defaultDirectory);
                }
            }
        }

        if (createdFileUri == null) {
            return 3;
        }

        UriFiles.ensureFile(context, createdFileUri);
        downloadInfo.setUri(createdFileUri);

        // The stored name follows the created file's reported display name, falling back to the
        // requested name and then to "Unknown".
        String displayName = UriFiles.getDisplayName(context, createdFileUri);
        if (displayName == null) {
            displayName = downloadInfo.getFileName();
        }
        if (displayName == null) {
            displayName = "Unknown";
        }

        downloadInfo.setFileName(displayName);
        return 1;
    }


}
