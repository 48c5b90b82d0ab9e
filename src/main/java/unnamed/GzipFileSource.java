/*
 * Wraps a file as a named resource. openStream gives the raw bytes, and getDescriptor gzips the
 * whole file into memory and packs it with tag as the name. getFileName reports key instead, so
 * the two identifiers stay separate. A missing file or an I/O failure gives a null stream or a
 * null descriptor rather than an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class GzipFileSource implements StreamResource {
    public final String tag;
    public final String key;
    public final File file;

    public GzipFileSource(String tag, String key, File file) {
        this.tag = tag;
        this.key = key;
        this.file = file;
    }

    /**
     * Works like nested try-with-resources: the gzip stream, the byte buffer and the source are
     * closed innermost first, and any close failure is attached as suppressed to the original
     * error. An IOException returns null, while other exceptions propagate.
     */
    private byte[] readCompressedBytes() {
        InputStream openStream;
        byte[] buffer = new byte[8192];
        try {
            openStream = openStream();
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                    // The gzip stream already exists at this point, so it and the byte buffer are
                    // closed before returning null for a file that could not be opened.
                    if (openStream == null) {
                        gZIPOutputStream.close();
                        byteArrayOutputStream.close();
                        if (openStream != null) {
                            openStream.close();
                        }
                        return null;
                    }
                    byte[] byteArray;
                    try {
                        while (true) {
                            int read = openStream.read(buffer);
                            // read returns -1 at end of file, which ends the loop.
                            if (read <= 0) {
                                break;
                            }
                            gZIPOutputStream.write(buffer, 0, read);
                        }
                        // finish writes the gzip trailer into the byte buffer; taking toByteArray
                        // before it would give output that is cut short.
                        gZIPOutputStream.finish();
                        byteArray = byteArrayOutputStream.toByteArray();
                    } catch (Throwable error) {
                        try {
                            gZIPOutputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    gZIPOutputStream.close();
                    byteArrayOutputStream.close();
                    openStream.close();
                    return byteArray;
                } catch (Throwable error) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
            } catch (Throwable error) {
                if (openStream != null) {
                    try {
                        openStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    @Override
    public String getFileName() {
        return this.key;
    }

    @Override
    public InputStream openStream() {
        // Only an existing regular file is opened. A directory or an absent path yields null, as
        // does a FileNotFoundException raised between this check and the open.
        if (this.file.exists() && this.file.isFile()) {
            try {
                return new FileInputStream(this.file);
            } catch (FileNotFoundException ignored) {
                return null;
            }
        }
        return null;
    }

    @Override
    public ProtoLib.ResourceData.ResourceDataBuilder getDescriptor() {
        // Each call reads and compresses the whole file again; nothing is cached between calls.
        byte[] readCompressedBytes = readCompressedBytes();
        if (readCompressedBytes != null) {
            return ProtoLib.ResourceData.ResourceDataBuilder.builder().setContents(readCompressedBytes).setName(this.tag).build();
        }
        return null;
    }
}
