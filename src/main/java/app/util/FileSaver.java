/*
 * Copies the content behind a Uri into an app directory under a chosen name and returns the new
 * file's path, or null when a step fails. saveAsync runs saveToCacheDirectory as a Maybe on the IO
 * scheduler, saveToCacheDirectory fixes the directory to the "content" files subdirectory, and
 * saveToDirectory does the checks, directory setup and copy.
 */
package app.util;

import app.scheduler.AppSchedulers;
import io.reactivex.rxjava3.core.Maybe;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;

public abstract class FileSaver {
    public static String saveToCacheDirectory(
        Context context, @Nullable Uri srcUri, @Nullable String mainName, @Nullable String suffix) {
        return saveToDirectory(
            context, srcUri, FileUtils.getFilesSubdir(context, "content"), mainName, suffix);
    }

    public static Maybe<String> saveAsync(
        Context context, @Nullable Uri srcUri, @Nullable String newName, @Nullable String extension) {
        // The copy is scheduled on AppSchedulers.io(); a copy that gives no path completes empty.
        return Maybe
            .fromCallable(() -> saveToCacheDirectory(context, srcUri, newName, extension))
            .subscribeOn(AppSchedulers.io());
    }

    /**
     * Returns null on a missing srcUri, dirPath or newName, an unresolvable source path or a
     * directory that cannot be prepared; otherwise the result of copyUriToFile.
     */
    public static String saveToDirectory(
        Context context, @Nullable Uri srcUri, String dirPath,
        @Nullable String newName, @Nullable String extension) {
        if (srcUri == null || dirPath == null || dirPath.isEmpty() || newName == null || newName.isEmpty()) {
            return null;
        }
        String path = FileUtils.getPathFromUri(context, srcUri);
        if (path == null || path.isEmpty()) {
            return null;
        }
        // The source's own extension wins over the given one
        final int startPos = path.lastIndexOf('.');
        // A dot counts only after the last slash, so "/a.b/c" keeps the given extension while
        // "/a/c.jpg" yields ".jpg" with its dot; a caller's extension is appended as is and needs
        // its own leading dot.
        if (startPos > path.lastIndexOf('/')) {
            extension = path.substring(startPos);
        }
        if (extension == null) {
            extension = "";
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A plain file already standing at dirPath is replaced by a directory.
        if (dir.isFile() && (!dir.delete() || !dir.mkdirs())) {
            return null;
        }
        String imgFile = FileUtils.copyUriToFile(
            context, srcUri, new File(dir, newName + extension));
        return imgFile;
    }
}
