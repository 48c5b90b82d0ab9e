/*
 * Unpacks a zip stream into a folder, creating directories and writing each file entry's bytes.
 * Entries whose resolved path falls outside the folder are skipped without notice. Both wrapper
 * streams are closed when extraction ends, whether it finishes or fails.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor implements Closeable {
    public final InputStream source;

    public ZipExtractor(InputStream source) {
        this.source = source;
    }

    public void extract(File destFolder) throws IOException {
        extractStream(source, destFolder);
    }

    public final void extractStream(InputStream source, File destFolder) throws IOException {
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
        try {
            zis = new ZipInputStream(source);
            bis = new BufferedInputStream(zis);
            // Entries must resolve inside the folder itself, not in a sibling sharing its name as prefix
            String destPath = destFolder.getAbsolutePath();
            if (!destPath.endsWith(File.separator)) {
                destPath += File.separator;
            }
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                final String eName = ze.getName();
                File newFile = new File(destFolder, eName);
                // The canonical path resolves any '..' parts of the entry name, so a name such as
                // ../x lands outside destPath and the entry is skipped.
                String destinationFilePath = newFile.getCanonicalPath();
                if (!destinationFilePath.startsWith(destPath)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    newFile.mkdirs();
                    continue;
                }
                // Parent folders are created first because a file entry need not be preceded by
                // entries for its directories.
                if (newFile.getParentFile() != null) {
                    //noinspection ResultOfMethodCallIgnored
                    newFile.getParentFile().mkdirs();
                }
                //noinspection ResultOfMethodCallIgnored
                newFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(newFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                byte[] buffer = new byte[4096];
                int n;
                // Reads through the buffered wrapper until the current entry's data ends with -1;
                // the next getNextEntry call then moves on to the following entry.
                while ((n = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
                bos.flush();
                bos.close();
                fos.close();
            }
        } finally {
            // Closing the zip stream also closes the wrapped source stream.
            StreamUtils.closeQuietly(bis);
            StreamUtils.closeQuietly(zis);
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
