/*
 * Copies one stream into another in 8192-byte chunks until read reports end of stream. It returns
 * the byte count, or -1 when either stream is null, and closes or flushes neither stream.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {

    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        long total = -1;
        if (input == null || output == null) {
            return total;
        }

        total = 0;
        byte[] buffer = new byte[8192];
        for (int count = input.read(buffer); count != -1; count = input.read(buffer)) {
            output.write(buffer, 0, count);
            total += count;
        }
        return total;
    }
}
