package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.web.BrowserConstants;
import com.valmeno.support.utils.IoUtils;
import logging.Logger;

/**
 * Declared abstract so it is never instantiated; every member is static.
 */
abstract public class FileUtils {

    /**
     * Decode the content uri and save the result in a file.
     * @param context the Context
     * @param contentUrl the uri to read from.
     * @return the path where the result of reading from the uri has been saved.
     */
    static public String cacheContentUri(Context context, String contentUrl) {
        if (!URLUtil.isContentUrl(contentUrl))
            return null;
        Uri contentUri = Uri.parse(contentUrl);
        String filename = sanitizeFileName(UriFiles.getDisplayName(context, contentUri));
        // "." and ".." would name the opened directory itself or its parent rather than a file, so
        // they get a random name instead, as does a blank display name.
        if (filename.isEmpty() || filename.equals(".") || filename.equals(".."))
            filename = UUID.randomUUID() + ".html";
        String openedDir = getOpenedDir(context);
        if (openedDir == null)
            return null;
        // An existing file with the same name is replaced, since writeStreamToFile deletes it
        // first.
        return FileUtils.copyUriToFile(context, contentUri, new File(openedDir, filename));
    }

    static public String getOpenedDir(Context context) {
        return getFilesSubdir(context, "opened");
    }

    /**
     * Gets the file path of an uri.
     * @param context the context
     * @param uri the uri
     * @return Returns the filepath
     */
    static public String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return "";
        if (uri.toString().startsWith("file://")) {
            String uriStr = uri.toString();
            return uriStr.substring(uriStr.indexOf("file://") + 7);
        }
        else if (DocumentsContract.isDocumentUri(context, uri)) {
            return resolveDocumentPath(context, uri);
        }
        else {
            return queryDataColumn(context, uri);
        }
    }

    static public String getSkinsDir(Context context) {
        return getFilesSubdir(context, "skins");
    }

    static public String getOfflineDir(Context context) {
        return getFilesSubdir(context, "offline");
    }

    static public String getSettingsDir(Context context) {
        return getFilesSubdir(context, "settings");
    }

    static public String getSkinFile(Context context, String filename) {
        return FileUtils.getFilesSubdirPath(context, "skins", filename);
    }

    static public String getSubscribedFile(Context context) {
        return getFiltersFile(context, "subscribed.txt");
    }

    /**
     * Get the tabs directory.
     * @param context reference to the application context
     */
    static public String getTabsDir(Context context) {
        return getFilesSubdir(context, "tabs");
    }

    static public String getTabFile(Context context, String filename) {
        return FileUtils.getFilesSubdirPath(context, "tabs", filename);
    }

    /**
     * Return a unique filename which was not existed exactly at the moment this
     * function is called.
     *
     * @param dir The directory of the filename to be returned.
     * @param filename The original filename of the to-be-returned file.
     * @return A unique filename which was not existed exactly at the moment this
     * function is called.
     */
    static public String getUniqueFilePath(String dir, String filename) {
        int index = filename.lastIndexOf('.');
        // Only the last dot splits off the extension: "a.tar.gz" yields "a.tar (1).gz", and
        // ".hidden" has an empty base, giving " (1).hidden".
        return index < 0 ? getUniqueFileName(dir, filename, "")
                : getUniqueFileName(dir, filename.substring(0, index), filename.substring(index));
    }

    /**
     * Return a filename which was not used exactly when the function was called
     *
     * @param dir The folder for store the filename
     * @param filename The filename
     * @param ext The extension of the filename
     * @return the unique filename
     */
    static public String getUniqueFileName(String dir, String filename, String ext) {
        File dirFile = new File(dir.endsWith("/") ? dir : dir + "/");
        boolean exists = dirFile.exists();
        if (!exists)
            exists = dirFile.mkdirs();
        String resultName = filename + ext;
        // If the directory could not be created, the plain name is returned without any existence
        // check.
        if (exists) {
            File file = new File(dirFile, resultName);
            int i = 0;
            while (file.exists()) {
                // Counting starts at 1: "name.txt", then "name (1).txt", "name (2).txt". The name
                // is not reserved, so a file created between this check and its use can still
                // collide.
                resultName = filename + " (" + ++i + ")" + ext;
                file = new File(dirFile, resultName);
            }
        }
        return resultName;
    }

    /**
     * Check if a file exist in the file directory returned by Context.getFilesDir
     * @param filename the name of a file
     * @return true if the file exists, false otherwise
     */
    static public boolean existsInFilesDir(Context context, String filename) {
        // A missing files directory means no file can be in it.
        if (!context.getFilesDir().exists())
            return false;
        File file = new File(context.getFilesDir(), filename);
        return file.exists();
    }

    /**
     * Prepare the directory path:
     * 1. Delete directory if it's a file
     * 2. Create it
     * @param dir the directory
     * @return true if the directory exists (created by this function call or exists at the moment
     * this function is called), otherwise false
     */
    static public boolean prepareDirectory(File dir) {
        if (dir == null)
            return false;
        // A regular file in the way is deleted; if that deletion fails the method gives up with
        // false.
        if (dir.exists()) {
            if (dir.isDirectory())
                return true;
            else if (!dir.delete())
                return false;
        }
        return dir.mkdirs();
    }

    /**
     * Read all text from a text file and trim the result.
     * @param file A text file to be read from.
     * @return All text in the file. Null if the file doesn't exist.
     */
    static public String readTextFile(File file) {
        if (file == null || !file.isFile())
            return null;
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // Lines are rejoined with '\n' whatever the original line ends were; the final trim
            // drops the last '\n' along with surrounding whitespace. A read error returns the text
            // read so far.
            for (String line; (line = reader.readLine()) != null;) {
                result.append(line);
                result.append('\n');
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return result.toString().trim();
    }

    /**
     * Read all lines of a text file and only add non-empty string to the result.
     * @param file A text file to be read from.
     * @return All non-empty lines in the file. Null if the file doesn't exist.
     */
    static public List<String> readNonEmptyLines(File file) {
        if (file == null || !file.isFile())
            return null;
        List<String> result = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            for (String line; (line = reader.readLine()) != null;) {
                // Lines are trimmed, so whitespace-only lines are dropped. An empty file yields an
                // empty list; null only comes from a path that is not a file.
                line = line.trim();
                if (!line.isEmpty())
                    result.add(line);
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return result;
    }
    /**
     * Write a string to a text file
     * @param file A text file to be written to.
     */
    static public boolean writeTextFile(File file, String content) {
        Writer writer = null;
        try {
            // An existing file is truncated and replaced with content encoded as UTF-8.
            writer = new OutputStreamWriter(new FileOutputStream(file), BrowserConstants.utf8Charset);
            writer.write(content);
            return true;
        } catch(Exception exp) {
            Logger.warn(exp);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                }
                // Must catch.
                catch (Exception exp) {
                    Logger.warn(exp);
                }
            }
        }
        return false;
    }

    /**
     * The app's data file of per-page keys, one a line, in the settings directory; null when
     * that directory cannot be created.
     */
    static public File getDataFile(Context context) {
        String dir = getSettingsDir(context);
        return dir == null ? null : new File(dir, "data.txt");
    }

    /**
     * Rewrites a file of non-empty lines without the lines that equal one of keys. A missing file
     * is left missing; false when nothing was removed or the write failed.
     */
    static public boolean removeEntries(File file, Set<String> keys) {
        List<String> lines = readNonEmptyLines(file);
        if (lines == null || !lines.removeAll(keys)) {
            return false;
        }
        return writeNonEmptyLines(file, lines);
    }

    /**
     * Write a string list without empty line to a text file
     * @param file A text file to be written to.
     */
    static public boolean writeNonEmptyLines(File file, List<String> lines) {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), BrowserConstants.utf8Charset);
            for (String line : lines) {
                // Only truly empty strings are skipped; a line of spaces is written and later
                // dropped by readNonEmptyLines. Every written line, including the last, ends in
                // '\n'.
                if (!line.isEmpty()) {
                    writer.write(line);
                    writer.write('\n');
                }
            }
            return true;
        } catch(Exception exp) {
            Logger.warn(exp);
        }
        finally {
            IoUtils.closeQuietly(writer);
        }
        return false;
    }

    /**
     * Copy a file.
     * If the target file is a directory, this function will create a regular file in that directory:
     * The name of the regular file is the name of the sourceFile.
     * @param sourceFile the source file
     * @param targetFile the target file path
     * @return true if the file has been copied, otherwise false.
     */
    static public boolean copyFile(File sourceFile, File targetFile) {
        if (sourceFile != null && sourceFile.canRead() && sourceFile.exists() &&
                targetFile != null) {
            if (targetFile.exists()) {
                // An existing target must be both readable and writable, or nothing is copied.
                if (!targetFile.canRead() || !targetFile.canWrite())
                    return false;
                if (targetFile.isDirectory()) {
                    // A directory target receives a file named after the source; any existing file
                    // of that name is deleted before copying.
                    targetFile = new File(targetFile, sourceFile.getName());
                    if (targetFile.exists() && !targetFile.delete())
                        return false;
                }
                else if (!targetFile.delete())
                    return false;
            }
            try (BufferedInputStream from = new BufferedInputStream(new FileInputStream(sourceFile));
                 BufferedOutputStream to = new BufferedOutputStream(new FileOutputStream(targetFile))) {
                byte[] buffer = new byte[1024];
                int lengthRead;
                while ((lengthRead = from.read(buffer)) > 0) {
                    to.write(buffer, 0, lengthRead);
                    to.flush();
                }
                return true;
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Copy the uri to a file
     * @param context the Context
     * @param uri the source uri
     * @param file the desc file
     * @return the path of desc file if:
     * 1. The file is created by this function call.
     * 2. The file is overwritten by this function call.
     * Otherwise null is returned.
     */
    static public String copyUriToFile(Context context, Uri uri, File file) {
        String result = null;
        if (uri != null && uri.getAuthority() != null && file != null) {
            // writeStreamToFile never closes the stream, so try-with-resources here owns it. A
            // missing or unreadable uri surfaces as an IOException and yields null.
            try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                File targetFile = writeStreamToFile(is, file);
                if (targetFile != null)
                    result = targetFile.getPath();
            } catch (IOException exp) {
                Logger.error(exp);
            }
        }
        return result;
    }

    static public boolean ensureDirectory(File dir) {
        if (dir == null)
            return false;
        if (dir.exists()) {
            // A regular file standing where the directory should be is deleted and replaced by a
            // directory.
            return dir.isDirectory() || (dir.delete() && dir.mkdirs());
        }
        else
            return dir.mkdirs();
    }

    static public boolean ensureDirectoryPath(String dir) {
        return (dir != null && !dir.isEmpty() && ensureDirectory(new File(dir)));
    }

    /**
     * Write a input stream content to a file.
     * @note The caller is responsible for closing the input stream.
     * @param inputStream the input stream
     * @param targetFile the target file
     * @return the stored file if successful, otherwise null.
     */
    static public File writeStreamToFile(InputStream inputStream, File targetFile) {
        // The target needs a parent path; a bare name has none, so ensureDirectoryPath fails and
        // null is returned. An existing file is deleted before writing.
        if (inputStream != null && ensureDirectoryPath(targetFile.getParent()) &&
                (!targetFile.exists() || targetFile.delete())) {
            OutputStream outputStream;
            try {
                outputStream = new FileOutputStream(targetFile);
                try {
                    byte[] buffer = new byte[8 * 1024];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                         outputStream.write(buffer, 0, count);
                    }
                    outputStream.flush();
                } catch (Throwable exp) {
                    // Closing here releases the file on a write failure; a close error rides along
                    // as a suppressed exception. An IOException then reaches the logging catch
                    // below, while anything else propagates to the caller. A partly written file
                    // is left in place.
                    try {
                        outputStream.close();
                    } catch (Throwable closeExp) {
                        exp.addSuppressed(closeExp);
                    }
                    throw exp;
                }
            } catch (IOException exp) {
                Logger.error(exp);
                return null;
            }
            // The content has been written; a failure when closing is only logged.
            try {
                outputStream.close();
            } catch (IOException exp) {
                Logger.error(exp);
            }
        }
        else
            targetFile = null;
        return targetFile;
    }

    /**
     * Delete a file or an folder recursively.
     * @param file the file to be deleted
     * @return true if the delete succeeded or there was nothing to delete, otherwise false.
     */
    static public boolean deleteRecursively(File file) {
        if (file != null) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    // listFiles returns null on an I/O error; the directory delete below then
                    // succeeds only if the directory is already empty.
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            // Deletion stops at the first entry that cannot be removed, leaving
                            // the remaining entries and the directory itself in place.
                            if (!deleteRecursively(f))
                                return false;
                        }
                    }
                }
                return file.delete();
            }
            else
                return true;
        }
        return true;
    }

    /**
     * Delete a file or a directory recursively
     * @param path a file or directory
     * @return true if success, otherwise failure
     */
    static public boolean deletePath(String path) {
        // An empty path gives false, whereas deleteRecursively treats null as nothing to delete
        // and returns true.
        return !TextUtils.isEmpty(path) && deleteRecursively(new File(path));
    }

    static public void prepareFilePath(String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            // The path itself becomes a directory; a regular file already at that path is deleted
            // first.
            if (!file.isDirectory()) {
                prepareDirectory(file);
            }
        }
    }

    /**
     * Compare the binary content of two files.
     *
     * @param f1 The first to be compared.
     * @param f2 The second to be compared.
     * @return -1 if two files have the same binary contents; otherwise the 1-based position of
     * the first differing byte.
     * @throws IOException if occurs an I/O errors when reading the files.
     */
    public static long compareFiles(File f1, File f2) throws IOException {
        int b;
        long i = 1;
        try (BufferedInputStream bis1 = new BufferedInputStream(new FileInputStream(f1))) {
            // Opened outside the resource list but closed in the finally below; if opening it
            // throws, bis1 is still closed by the outer try.
            BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(f2));
            try {
                // Positions are 1-based: "abc" vs "abd" gives 3. When f2 ends early its read
                // returns -1, which never equals a byte, so "abc" vs "ab" also gives 3.
                while ((b = bis1.read()) != -1) {
                    if (b != bis2.read())
                        return i;
                    ++i;
                }
                // Reaching here means f1 has ended. Equal length gives -1, while a longer f2 gives
                // the length of f1 plus one, e.g. "ab" vs "abc" gives 3.
                if (bis2.read() == -1)
                    i = -1;
            }
            finally {
                bis2.close();
            }
        }
        return i;
    }

    static public String getCacheSubdir(Context context, String subDir) {
        // External cache is preferred, with internal cache when external storage is unavailable;
        // null when the subdirectory cannot be created.
        File baseDir = context.getExternalCacheDir();
        if (baseDir == null)
            baseDir = context.getCacheDir();
        File dir = new File(baseDir, subDir);
        return (dir.exists() || dir.mkdirs()) ? dir.toString() : null;
    }

    static public String getCacheFilePath(Context context, String subDir, String name) {
        File baseDir = context.getExternalCacheDir();
        if (baseDir == null)
            baseDir = context.getCacheDir();
        File dir = new File(baseDir, subDir);
        return (dir.exists() || dir.mkdirs()) ? new File(dir, name).getAbsolutePath() : null;
    }

    static public String getContentDir(Context context) {
        return getFilesSubdir(context, "content");
    }

    static public String queryDataColumn(Context context, Uri uri) {
        String result = "";
        String[] projection = { MediaStore.Images.Media.DATA };
        // An empty cursor makes getString throw inside the try, which turns into an empty result.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return result != null ? result : "";
    }

    /**
     * Remove / in the path to avoid create endless directories such as /data/aaa//bbb///ccc
     *
     * @param path an absolute or relative path without '?', '<' '>', '\\', '/', ‘:' and '|'
     * @return the simplified path
     */
    static public String sanitizePath(String path) {
        if (path == null || (path = path.trim()).isEmpty())
            return "";
        // '/' is kept here, unlike in sanitizeFileName, so the directory structure survives.
        path = path.replaceAll("[\\\\:*?\"<>|]", "");
        // A single replace pass can leave pairs behind, so it repeats: "///" becomes "//" and then
        // "/". "/data/aaa//bbb///ccc" ends as "/data/aaa/bbb/ccc".
        do {
            path = path.replace("//", "/");
        } while(path.indexOf("//") >= 0);
        return path;
    }

    static public String sanitizeFileName(String name) {
        if (name == null || (name = name.trim()).isEmpty()) {
            return "";
        }
        // Separators and the other reserved characters become '-', so the result is a single path
        // component.
        name = name.replaceAll("[/\\\\:*?\"<>|]", "-");
        // Cutting to 200 characters is not enough on its own, since non-ASCII characters take more
        // than one byte each in UTF-8, so the byte check below follows.
        if (name.length() > 200)
            name = name.substring(0, 200);
        try {
            if (name.getBytes("UTF-8").length <= 200)
                return name;
            int begin = 0, end = name.length();
            while (begin < end) {
                // Binary search for the longest prefix whose UTF-8 form fits in 200 bytes. begin
                // always holds a fitting length (0 always fits), and rounding middle up keeps the
                // loop moving when end is begin + 1. For 200 two-byte characters (400 bytes) the
                // search ends at begin = 100.
                int middle = (begin + end + 1) / 2;
                if (name.substring(0, middle).getBytes("UTF-8").length <= 200) {
                    begin = middle;
                } else {
                    end = middle - 1;
                }
            }
            return name.substring(0, begin);
        }
        catch(UnsupportedEncodingException exp) {
            Logger.info(exp);
        }
        return name;
    }

    static public String getCustomFile(Context context) {
        return getFiltersFile(context, "custom.txt");
    }

    static public String getSdcardPath(String path) {
        String sdcard;
        // From API 29 a fixed "/sdcard" root is used instead of
        // Environment.getExternalStorageDirectory. The result always ends with a separator before
        // path is appended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            sdcard = File.separator + "sdcard";
        else
            sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdcard += File.separator;
        if (path == null || path.isEmpty())
            return sdcard;
        return sdcard + path;
    }

    static public String joinPath(String left, String right) {
        StringBuilder path = new StringBuilder();

        // A relative or empty left is rooted at external storage: joinPath("Download", "a.txt")
        // gives "/sdcard/Download/a.txt" on API 29 and later, and joinPath(null, null) gives
        // "/sdcard/". right is appended as is.
        if (left == null || left.isEmpty() || left.charAt(0) != File.separatorChar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path.append(File.separatorChar);
                path.append("sdcard");
            } else {
                path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            path.append(File.separatorChar);
        }

        if (left != null && !left.isEmpty()) {
            path.append(left);
            if (left.charAt(left.length() - 1) != File.separatorChar)
                path.append(File.separatorChar);
        }

        if (right != null && !right.isEmpty()) {
            path.append(right);
        }

        return path.toString();
    }

    static public String resolveDocumentPath(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // A document id has the form "type:id", e.g. "image:42", and the part after the colon is
        // matched against _id. Only the external images table is queried.
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        if (split.length < 2)
            return "";
        String selection = "_id=?";
        String[] selectionArgs = new String[] { split[1] };
        String filePath = "";
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                if (cursor.moveToFirst())
                    filePath = cursor.getString(columnIndex);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return "";
        }
        return filePath != null ? filePath : "";
    }

    static public String getFileExtension(String filename) {
        if (TextUtils.isEmpty(filename))
            return "";
        int index = filename.lastIndexOf('.');
        // Callers must handle two kinds of empty result: "" for a null or empty name, and null
        // when there is no dot or the name ends in one. "a.tar.gz" gives "gz" and ".bashrc" gives
        // "bashrc".
        return index >= 0 && index != filename.length() - 1 ? filename.substring(index + 1) : null;
    }

    static public long getLastModified(String path) {
        // File.lastModified also returns 0 for a missing file, so 0 means no usable timestamp in
        // every case.
        return path == null || path.isEmpty() ? 0 : new File(path).lastModified();
    }

    static public List<String> readLinesFromPath(String filename) {
        List<String> result = new ArrayList<>();
        if (filename != null && !filename.isEmpty()) {
            File file = new File(filename);
            if (file.exists() && !file.isDirectory()) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Unlike readNonEmptyLines, lines are not trimmed here, and the result is
                            // never null; a read error returns the lines read so far.
                            if (!line.isEmpty()) {
                                result.add(line);
                            }
                        }
                    } finally {
                        reader.close();
                        inputStreamReader.close();
                        fileInputStream.close();
                    }
                } catch (IOException exp) {
                    // I/O error occurs in the reading process,
                    // return the lines we have read.
                }
            }
        }
        return result;
    }

    static public String getFileName(String path) {
        if (path == null || path.isEmpty())
            return null;
        int separatorHandler = File.separatorChar;
        int lastSeparatorIndex = path.lastIndexOf(separatorHandler);
        if (lastSeparatorIndex < 0)
            return path;
        int end = path.length();
        // A trailing separator is ignored, so "/a/b/" gives "b".
        if (lastSeparatorIndex == end - 1) {
            end = lastSeparatorIndex;
            lastSeparatorIndex = path.lastIndexOf(separatorHandler, lastSeparatorIndex - 1);
            if (lastSeparatorIndex < 0)
                lastSeparatorIndex = -1;
        }
        return path.substring(lastSeparatorIndex + 1, end);
    }

    /**
     * Return a path to the subdirectory 'subdir' in the base directory of files of the application.
     * @param context reference to the application context
     * @param subdir subdirectory in the base directory
     * @return the path of the subdirectory as a string
     */
    static public String getFilesSubdir(Context context, String subdir) {
        // The external files directory is preferred, with the internal one when external storage
        // is unavailable; null when the directory cannot be created.
        File baseDir = context.getExternalFilesDir(subdir);
        if (baseDir == null)
            baseDir = new File(context.getFilesDir(), subdir);
        return (baseDir.exists() || baseDir.mkdirs()) ? baseDir.toString() : null;
    }

    /**
     * Return the path of 'filename' in the subdirectory of the base directory of files of the application.
     * @param context reference to the application context.
     * @param subdir subdirectory in the base directory of files of the application.
     * @param filename name of the file
     * @return the path of 'filename' in the subdirectory of the base directory of files of the application.
     * Null if the subdirectory couldn't be created.
     */
    static public String getFilesSubdirPath(Context context, String subdir, String filename) {
        File baseDir = context.getExternalFilesDir(subdir);
        if (baseDir == null)
            baseDir = new File(context.getFilesDir(), subdir);
        if ((baseDir.exists() || baseDir.mkdirs()))
            return new File(baseDir, filename).toString();
        else
            return null;
    }

    /**
     * Get the filters full path filename.<br>
     * @param context application context
     * @param filename name of filters file
     * @return full path filename of the filters file
     */
    static public String getFiltersFile(Context context, String filename) {
        // With no filename the filters directory itself is returned.
        if (filename == null || filename.isEmpty())
            return getFilesSubdir(context, "filters");
        else
            return getFilesSubdirPath(context, "filters", filename);
    }
}
