/*
 * Caches image files on disk and keeps two in-memory records per key. File entries expire after a
 * day or when the file changes. Flag bits carry a one-shot acquire marker. saveImageFile writes to
 * a temporary .part file and renames it, so a final name appears only with non-empty content.
 */
package mark.via.browser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ImageDiskCache {
    public final Map filesByKey = new HashMap<>();
    public final Map flagsByKey = new HashMap<>();

    public static File saveImageFile(File cacheDir, String extension, FileWriter2 writer) throws Exception {
        // mkdirs can fail when another caller created the directory first, hence the second
        // isDirectory check.
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs() && !cacheDir.isDirectory()) {
            throw new IOException("Cannot create image cache directory");
        }

        // Example: "png" gives temp "image-<random>.png.part", and dropping the last 5 characters
        // (".part") yields "image-<random>.png". A null or empty extension adds no suffix.
        final String normalizedExtension = extension == null || extension.isEmpty() ? "" : "." + extension;
        final File tempFile = File.createTempFile("image-", normalizedExtension + ".part", cacheDir);
        final String finalName = tempFile.getName().substring(0, tempFile.getName().length() - 5);
        final File finalFile = new File(cacheDir, finalName);

        try {
            writer.write(tempFile);
            if (!tempFile.isFile() || !tempFile.canRead() || tempFile.length() == 0L) {
                throw new IOException("Empty or unreadable image");
            }
            if (!tempFile.renameTo(finalFile)) {
                throw new IOException("Cannot publish image cache file");
            }
            return finalFile;
        } finally {
            // After a successful rename the temp file is gone, so this removes only leftovers of a
            // failed write or rename. The original exception still propagates.
            if (tempFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tempFile.delete();
            }
        }
    }

    public void putFile(String url, File file) {
        filesByKey.put(url, new FileEntry(file));
    }

    public void clearFlags() {
        flagsByKey.clear();
    }

    public int removeFlags(String key) {
        FlagState flags = (FlagState) flagsByKey.remove(key);
        return flags == null ? 0 : flags.bits;
    }

    /**
     * The entry is evicted and null returned if the file is missing or unreadable, was empty when
     * stored, changed size since putFile, or is 86,400,000 ms (24 hours) old.
     */
    public File getFile(String url) {
        FileEntry entry = (FileEntry) filesByKey.get(url);
        if (entry == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - entry.timestamp;
        if (!entry.file.isFile() || !entry.file.canRead() || entry.length <= 0L
                || entry.file.length() != entry.length
                || elapsed >= 86400000L) {
            filesByKey.remove(url);
            return null;
        }
        return entry.file;
    }

    public int getFlags(String key) {
        FlagState flags = (FlagState) flagsByKey.get(key);
        return flags == null ? 0 : flags.bits;
    }

    /**
     * Returns true only when it creates the key's record; otherwise the mask is ORed into the
     * existing bits.
     */
    public boolean addFlags(String key, int mask) {
        FlagState flags = (FlagState) flagsByKey.get(key);
        if (flags != null) {
            flags.bits |= mask;
            return false;
        }

        flags = new FlagState();
        flags.bits = mask;
        flagsByKey.put(key, flags);
        return true;
    }

    /**
     * Succeeds once per record. It returns false for an unknown key, or for one already acquired,
     * until removeFlags or clearFlags drops the record.
     */
    public boolean tryAcquire(String key) {
        FlagState flags = (FlagState) flagsByKey.get(key);
        if (flags == null || flags.acquired) {
            return false;
        }

        flags.acquired = true;
        return true;
    }

    public interface FileWriter2 {
        void write(File file) throws Exception;
    }

    public static final class FileEntry {
        public final File file;
        public final long length;
        public final long timestamp;

        public FileEntry(File file) {
            this.file = file;
            this.timestamp = System.currentTimeMillis();
            this.length = file.length();
        }
    }

    public static final class FlagState {
        public boolean acquired;
        public int bits;
    }
}
