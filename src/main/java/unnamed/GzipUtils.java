/*
 * Writes gzip-compressed copies of streams to files. gzipEntries opens each StreamResource and
 * passes its stream to gzipStream, which compresses it into a file named after the resource inside
 * the given directory.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {
    public static void gzipEntries(File directory, List resources) {
        for (StreamResource resource : (List<StreamResource>) resources) {
            InputStream input = null;
            try {
                input = resource.openStream();
                if (input != null) {
                    gzipStream(input, new File(directory, resource.getFileName()));
                }
            } catch (IOException ignored) {
            } finally {
                CommonUtils.closeQuietly(input);
            }
        }
    }

    public static void gzipStream(InputStream inputStream, File target) throws IOException {
        if (inputStream == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        int read;
        GZIPOutputStream output = null;
        try {
            output = new GZIPOutputStream(new FileOutputStream(target));
            // A read that returns 0 or -1 ends the copy.
            while ((read = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            // finish writes the gzip trailer before the stream is closed.
            output.finish();
        } finally {
            CommonUtils.closeQuietly(output);
        }
    }
}
