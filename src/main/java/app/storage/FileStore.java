/*
 * Keeps one string per key as a file under a fixed directory, the file being named by
 * CodecUtils.md5Hex of the key. writeText and readOrDefault map a key to its file through
 * resolveFile, then call writeFile or readFile. Both log I/O errors instead of throwing them.
 */
package app.storage;

import com.valmeno.support.utils.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

import logging.Logger;
import app.util.CodecUtils;
import app.web.BrowserConstants;

/**
 * File based key-value store
 */
public class FileStore {

    public final String path;


    /**
     * A null or empty directory path is rejected up front, since every key is resolved relative to
     * it.
     */
    public FileStore(String targetPath) {
        if (targetPath == null || targetPath.isEmpty()) {
            throw new IllegalArgumentException("path == null || path.isEmpty()");
        }
        path = targetPath;
    }

    public final File resolveFile(String key) {
        // Equal keys always map to the same file, and the key itself is not stored.
        return new File(path, CodecUtils.md5Hex(key));
    }

    public String readOrDefault(String key, String defaultValue) {
        if (key != null && !key.isEmpty()) {
            String res = readFile(resolveFile(key));
            // Only a missing or non-regular file yields the default; an existing empty file
            // returns "".
            if (res != null) {
                return res;
            }
        }
        return defaultValue;
    }

    public final String readFile(File file) {
        if (file != null && file.isFile()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new FileReader(file));
                char[] buf = new char[4096];
                int n;
                // The content is copied character for character, so line terminators are kept as
                // stored.
                while ((n = r.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
                return sb.toString();
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                IoUtils.closeQuietly(r);
            }
            // on a read error, whatever was read so far is returned
            return sb.toString();
        }
        return null;
    }

    public void writeText(String key, String text) {
        // Null or empty keys are ignored rather than mapped to a file.
        if (key != null && !key.isEmpty()) {
            writeFile(resolveFile(key), text);
        }
    }

    public final void writeFile(File file, String data) {
        if (file != null) {
            File parent = file.getParentFile();
            if (parent != null) {
                // A plain file sitting where the directory must be is deleted first; if that
                // delete or mkdirs fails, the write is dropped without logging.
                if (parent.isFile()) {
                    if (!parent.delete()) {
                        return;
                    }
                }
                if (!parent.exists() && !parent.mkdirs()) {
                    return;
                }
                OutputStreamWriter w = null;
                try {
                    // FileOutputStream opened without append truncates, so each write replaces the
                    // previous value stored for that key.
                    w = new OutputStreamWriter(new FileOutputStream(file), BrowserConstants.utf8Charset);
                    w.write(data);
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    IoUtils.closeQuietly(w);
                }
            }
        }
    }
}
