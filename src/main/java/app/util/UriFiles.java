/*
 * Provides one set of file operations over two kinds of Uri: "file" Uris are handled with
 * java.io.File, and other Uris go through the ContentResolver, with DocFile wrappers or MediaStore
 * queries as further routes. Failures are mostly logged and reported as false, null or -1.
 * createFile chooses among a document tree, the MediaStore Downloads collection and a plain
 * filesystem path. Its tree and MediaStore branches pass the name through resolveChildName or
 * resolveDisplayName, which collect existing names via listChildNames or queryDisplayNames and let
 * uniqueName add a " (n)" suffix. copyUri and moveUri share the stream openers and the same 4 KB
 * copy loop.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.bookmarks2.UrlHelper;

import com.valmeno.support.utils.IoUtils;

import documents.DocFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger;

public abstract class UriFiles {
    public static boolean canWriteUri(Context context, @Nullable Uri uri) {
        if (uri == null || uri.getPath() == null || uri.getPath().isEmpty()) {
            return false;
        }
        // A non-file Uri counts as writable only if a persisted permission exists for exactly this
        // Uri with write access; a Uri inside a granted tree does not match by equality.
        if (!isFileUri(uri)) {
            final List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : permissions) {
                if (uri.equals(permission.getUri()) && permission.isWritePermission()) {
                    return true;
                }
            }
            return false;
        }
        try {
            // For file Uris the answer is File.canWrite, which is false for a missing file.
            return new File(uri.getPath()).canWrite();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean copyUri(Context context, @Nullable Uri source, @Nullable Uri dest) {
        if (source == null || dest == null || source.getPath() == null || source.getPath().isEmpty() ||
                dest.getPath() == null || dest.getPath().isEmpty()) {
            Logger.info("Can not rename null file or rename to null file");
            return false;
        }
        if (source.equals(dest)) {
            Logger.info("Can not rename file with itself");
            return false;
        }
        InputStream input = null;
        OutputStream output = null;
        boolean success = false;
        try {
            input = openInputStream(context, source);
            // The destination is opened only after the source opens, so an unreadable source never
            // creates or truncates the destination.
            output = input == null ? null : openOutputStream(context, dest);
            if (input == null || output == null) {
                return false;
            }
            byte[] buffer = new byte[4096];
            int length;
            // The loop stops at the first read returning 0 or -1, and each chunk is flushed right
            // after it is written.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
                output.flush();
            }
            success = true;
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
        }
        return success;
    }

    /**
     * Returns a Uri for a new file named childName under parentPath, or null on bad input or
     * failure; a missing MIME type defaults to application/octet-stream. A tree Uri gets the
     * document created at once, and a relative path on Android 10 or later gets a MediaStore row
     * under that RELATIVE_PATH. The last branch only builds a Uri from a File path, with no create
     * call in this method.
     */
    public static Uri createFile(
        Context context,
        @Nullable String parentPath,
        @Nullable String childName,
        @Nullable String mimeType) {
        if (parentPath == null || parentPath.isEmpty() || childName == null || childName.isEmpty()) {
            Logger.info("Can not create a file with null or empty path");
            return null;
        }
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "application/octet-stream";
        }
        if (isContentPath(parentPath)) {
            final Uri parentPathUri = Uri.parse(parentPath);
            final DocFile parentFile = DocFile.fromTree(context, parentPathUri);
            if (parentFile != null) {
                // The name is made unique against existing children first, so "a.txt" becomes "a
                // (1).txt" if "a.txt" is taken.
                final DocFile childFile = parentFile.createFile(mimeType, resolveChildName(
                    context, parentFile.getUri(), childName
                ));
                if (childFile != null) {
                    return childFile.getUri();
                }
            }
            Logger.info("Can not create a file with path: %s", parentPath);
            return null;
        }
        // An absolute path starts with the separator, as in "/sdcard/x"; anything else, such as
        // "Download/x", is relative.
        boolean isAbsFilePath = parentPath.charAt(0) == File.separatorChar;
        // Relative paths go to the Downloads collection on Android 10 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isAbsFilePath) {
            Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
            childName = resolveDisplayName(context, collection, childName, parentPath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, childName);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, parentPath);

            final Context appContext = context.getApplicationContext();
            final ContentResolver contentResolver = appContext.getContentResolver();

            try {
                return contentResolver.insert(collection, values);
            } catch (Exception e) {
                Logger.error(e);
                return null;
            }
        } else {
            // Reached for absolute paths on any version and for relative ones below Android 10;
            // relative ones are resolved against the external storage root.
            if (!isAbsFilePath) {
                final String externalStoragePath = Environment
                    .getExternalStorageDirectory().getAbsolutePath();
                parentPath = externalStoragePath + File.separator + parentPath;
            }
            final File uniqueFilePath = new File(parentPath, FileUtils.getUniqueFilePath(
                parentPath, childName
            ));
            // From Android 7 a file Uri exposed to other apps is rejected, so a FileProvider
            // content Uri is returned; the authority must match the provider the app declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, "mark.via.gp.provider", uniqueFilePath);
            } else {
                return Uri.fromFile(uniqueFilePath);
            }
        }
    }

    /**
     * Returns true when the file exists or was just created; Uris that are neither file nor
     * content Uris give false.
     */
    public static boolean ensureFile(Context context, @Nullable Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        if (isFileUri(uri)) {
            final File file = new File(uri.getPath());
            if (file.exists()) {
                return true;
            }
            try {
                return file.createNewFile();
            } catch (Exception e) {
                Logger.warn(e);
            }
            return false;
        }
        // For a content Uri, success means an output stream could be opened; it is closed at once
        // without writing.
        if (isContentUri(uri)) {
            final OutputStream output = openOutputStream(context, uri);
            if (output == null) {
                return false;
            }
            IoUtils.closeQuietly(output);
            return true;
        }
        return false;
    }

    public static boolean deleteFile(Context c, @Nullable Uri u) {
        if (c == null || u == null) {
            return false;
        }
        if (isFileUri(u)) {
            return u.getPath() != null && new File(u.getPath()).delete();
        }
        boolean r = false;
        try {
            Context ctx = c.getApplicationContext();
            ContentResolver cr = ctx.getContentResolver();
            // The resolver delete is tried first; zero rows or an exception falls through to
            // deleting through DocFile.
            int count = cr.delete(u, null, null);
            if (count > 0) {
                r = true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        if (!r) {
            DocFile file = DocFile.fromSingle(c, u);
            if (file != null) {
                if (file.delete()) {
                    r = true;
                }
            }
        }
        return r;
    }

    // Appends " (n)" before the extension until the name is not taken
    public static String uniqueName(
        Set<String> names, String baseName, String extension, String parentPath) {
        // The parameter parentPath holds the first candidate name, not a path. With names
        // {"a.txt", "a (1).txt"} and candidate "a.txt", the loop tries "a (1).txt" and then
        // returns "a (2).txt"; a candidate absent from the set is returned unchanged.
        int i = 1;
        while (names.contains(parentPath)) {
            parentPath = baseName + " (" + i + ")." + extension;
            i++;
        }
        return parentPath;
    }

    /**
     * Collects DISPLAY_NAME values in the collection whose RELATIVE_PATH equals relativePath with
     * one trailing slash and whose name starts with baseName. LIKE wildcards in baseName are
     * escaped, so "my_file" becomes the pattern "my\_file%" and matches only a literal underscore.
     * A null cursor, a missing column or an error gives an empty set.
     */
    public static Set<String> queryDisplayNames(
        Context context, Uri collection, String baseName, String relativePath) {
        final Set<String> out = new HashSet<>();
        String escapedPath = baseName
            .replace("\\", "\\\\")
            .replace("%", "\\%")
            .replace("_", "\\_");
        String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + " = ? AND " +
            MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ? ESCAPE '\\'";
        // MediaStore stores relative paths ending in '/', so "Download/x" is matched as
        // "Download/x/".
        String pathMatch = relativePath + "/";
        if (relativePath.endsWith("/")) {
            pathMatch = relativePath;
        }
        String[] selectionArgs = new String[] {
            pathMatch,
            escapedPath + "%",
        };
        String[] projection = new String[] { MediaStore.Files.FileColumns.DISPLAY_NAME };
        try {
            try (Cursor cursor = context.getContentResolver().query(
                collection, projection, selection, selectionArgs, null
            )) {
                if (cursor == null) {
                    return out;
                }
                final int column = cursor.getColumnIndex(projection[0]);
                if (column >= 0) {
                    while (cursor.moveToNext()) {
                        baseName = cursor.getString(column);
                        if (baseName != null) {
                            out.add(baseName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return out;
    }

    /**
     * Lists display names of the direct children of a document tree Uri and keeps those starting
     * with matchName; the test is a case-sensitive prefix, so "a" also keeps "abc.txt". Errors,
     * such as a Uri without a document id, give an empty set.
     */
    public static Set<String> listChildNames(Context context, Uri parentUri, String matchName) {
        final Set<String> out = new HashSet<>();
        try {
            // The parent's document id is needed to build the children Uri inside the same tree.
            final String parentId = DocumentsContract.getDocumentId(parentUri);
            final Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(parentUri, parentId);
            final String[] projections = new String[] {
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            };
            final ContentResolver cr = context.getContentResolver();
            try (Cursor cursor = cr.query(uri, projections, null, null, null)) {
                if (cursor == null) {
                    return out;
                }
                final int column = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                if (column < 0) {
                    return out;
                }
                while (cursor.moveToNext()) {
                    final String name = cursor.getString(column);
                    if (name != null && name.startsWith(matchName)) {
                        out.add(name);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return out;
    }

    /**
     * File Uris are opened directly by path and others through the application context's resolver;
     * any failure gives null, and the caller closes what it receives.
     */
    @Nullable
    public static InputStream openInputStream(Context ctx, @Nullable Uri uri) {
        if (uri == null) {
            Logger.info("Can not get output stream from null");
            return null;
        }
        if (isFileUri(uri)) {
            try {
                return new FileInputStream(uri.getPath());
            } catch (final Exception e) {
                Logger.warn(e);
                return null;
            }
        }
        final Context appCtx = ctx.getApplicationContext();
        final ContentResolver cr = appCtx.getContentResolver();
        try {
            return cr.openInputStream(uri);
        } catch (final Exception e) {
            Logger.warn(e);
        }
        return null;
    }

    /**
     * Returns -1 for a null Uri or a size query that fails or has no row, and 0 for a file Uri
     * without a path. Other file Uris give File.length, which is also 0 for a missing file;
     * content Uris are asked for the SIZE column.
     */
    public static long getFileSize(Context context, @Nullable Uri uri) {
        if (uri == null) {
            return -1;
        }
        if (isFileUri(uri)) {
            if (uri.getPath() == null) {
                return 0;
            }
            return new File(uri.getPath()).length();
        }
        final String[] projection = new String[] {
            MediaStore.Images.Media.SIZE,
        };
        try {
            try (Cursor cursor = context.getContentResolver().query(
                uri, projection, null, null, null
            )) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        return -1;
    }

    /**
     * File Uris use the last path segment; content Uris query DISPLAY_NAME and fall back to the
     * last segment when the query gives nothing.
     */
    public static String getDisplayName(Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isFileUri(uri)) {
            return uri.getLastPathSegment();
        }
        final String[] projection = new String[] {
            MediaStore.Images.Media.DISPLAY_NAME,
        };
        String out = null;
        try {
            try (Cursor cursor = context.getContentResolver().query(
                uri, projection, null, null, null
            )) {
                if (cursor != null && cursor.moveToFirst()) {
                    out = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        return out == null ? uri.getLastPathSegment() : out;
    }

    /**
     * Counterpart of openInputStream. FileOutputStream truncates an existing file, and content
     * Uris open in the resolver's default write mode.
     */
    @Nullable
    public static OutputStream openOutputStream(Context context, @Nullable Uri uri) {
        if (uri == null) {
            Logger.info("Can not get output stream from null");
            return null;
        }
        if (isFileUri(uri)) {
            try {
                return new FileOutputStream(uri.getPath());
            } catch (final Exception e) {
                Logger.warn(e);
                return null;
            }
        }
        final Context appCtx = context.getApplicationContext();
        final ContentResolver cr = appCtx.getContentResolver();
        try {
            return cr.openOutputStream(uri);
        } catch (final Exception e) {
            Logger.warn(e);
        }
        return null;
    }

    /**
     * Tries in order the path of a file Uri, the MediaStore DATA column, the path of a DocFile
     * built as a single document and then as a tree, and finally the Uri string itself.
     */
    @Nullable
    public static String getFilePath(@Nullable Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isFileUri(uri)) {
            return uri.getPath();
        }
        String out = null;
        try (Cursor cursor = context.getContentResolver().query(
            uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                out = cursor.getString(0);
            }
        } catch (Exception ignore) { }
        if (out != null && !out.isEmpty()) {
            return out;
        }
        DocFile df = DocFile.fromSingle(context, uri);
        if (df == null || df.getPath() == null) {
            df = DocFile.fromTree(context, uri);
        }
        if (df != null && df.getPath() != null) {
            return df.getPath();
        }
        return uri.toString();
    }

    public static boolean isContentUri(@Nullable Uri uri) {
        return uri != null && "content".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * A case-sensitive prefix test, unlike isContentUri, which ignores the scheme's case.
     */
    public static boolean isContentPath(@Nullable String path) {
        return path != null && path.startsWith("content://");
    }

    /**
     * For content Uris, existence means the resolver opened a stream without throwing; the stream
     * is closed at once, and a null stream still counts as existing.
     */
    public static boolean exists(Context context, @Nullable Uri uri) {
        if (uri == null || context == null) {
            return false;
        }
        if (isFileUri(uri)) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        try {
            final ContentResolver resolver = context.getContentResolver();
            final InputStream input = resolver.openInputStream(uri);
            if (input != null) {
                input.close();
            }
            return true;
        } catch (final Exception ignore) { }
        return false;
    }

    public static boolean isFileUri(@Nullable Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * When both Uris are file Uris the move is a File.renameTo; otherwise it copies with the same
     * loop as copyUri and then deletes one side.
     */
    public static boolean moveUri(Context context, @Nullable Uri source, @Nullable Uri dest) {
        if (source == null || dest == null || source.getPath() == null || source.getPath().isEmpty() ||
                dest.getPath() == null || dest.getPath().isEmpty()) {
            Logger.info("Can not rename null file or rename to null file");
            return false;
        }
        if (source.equals(dest)) {
            Logger.info("Can not rename file with itself");
            return false;
        }
        if (isFileUri(source) && isFileUri(dest)) {
            File sourceFile = new File(source.getPath());
            File destFile = new File(dest.getPath());
            return sourceFile.renameTo(destFile);
        }
        InputStream input = null;
        OutputStream output = null;
        boolean success = false;
        try {
            input = openInputStream(context, source);
            output = input == null ? null : openOutputStream(context, dest);
            if (input != null && output != null) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                    output.flush();
                }
                success = true;
            }
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
        }
        // Remove the source after a successful copy, otherwise the incomplete target
        if (success || output != null) {
            // When the destination never opened, neither side is deleted and the source stays in
            // place.
            deleteFile(context, success ? source : dest);
        }
        return success;
    }

    /**
     * File Uris are renamed within their parent directory, so newName is taken as a bare name.
     * Other Uris are renamed through DocFile, and a null wrapper or an exception gives false.
     */
    public static boolean renameFile(Context c, @Nullable Uri u, @Nullable String newName) {
        if (u == null || u.getPath() == null || u.getPath().isEmpty() ||
                newName == null || newName.isEmpty()) {
            Logger.info("Can not rename null file or rename to null");
            return false;
        }
        if (isFileUri(u)) {
            final File dir = new File(u.getPath()).getParentFile();
            final File to = new File(dir, newName);
            return new File(u.getPath()).renameTo(to);
        }
        boolean ok = false;
        DocFile file = DocFile.fromSingle(c, u);
        if (file != null) {
            try {
                if (file.renameTo(newName)) {
                    ok = true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return ok;
    }

    /**
     * Returns displayName unchanged when it has no dot or starts or ends with one, as in
     * ".nomedia" or "file.", or when UrlHelper.INSTANCE.isCountryCode accepts the extension.
     * Otherwise "report.pdf" splits into "report" and "pdf", names under path that start with
     * "report" are fetched, and uniqueName picks the first free one.
     */
    public static String resolveDisplayName(
        Context context, Uri collection, String displayName, String path) {
        final int purtPos = displayName.lastIndexOf('.');
        if (purtPos <= 0 || purtPos >= displayName.length() - 1) {
            return displayName;
        }
        final String extension = displayName.substring(purtPos + 1);
        if (UrlHelper.INSTANCE.isCountryCode(extension)) {
            return displayName;
        }
        final String baseName = displayName.substring(0, purtPos);

        final Set<String> names = queryDisplayNames(context, collection, baseName, path);
        return uniqueName(names, baseName, extension, displayName);
    }

    /**
     * Same rules as resolveDisplayName, but existing names come from the children of a document
     * tree via listChildNames.
     */
    public static String resolveChildName(Context context, Uri parentUri, String childName) {
        final int dotPos = childName.lastIndexOf('.');
        if (dotPos <= 0 || dotPos >= childName.length() - 1) {
            return childName;
        }
        final String extension = childName.substring(dotPos + 1);
        if (UrlHelper.INSTANCE.isCountryCode(extension)) {
            return childName;
        }
        final String baseName = childName.substring(0, dotPos);

        final Set<String> names = listChildNames(context, parentUri, baseName);
        return uniqueName(names, baseName, extension, childName);
    }
}
