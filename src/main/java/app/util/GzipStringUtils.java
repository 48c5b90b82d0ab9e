/*
 * Round-trips text through GZIP and Base64. compress gzips the string's bytes and returns Base64
 * text, and decompress reverses that, reading the inflated text line by line. Failures inside
 * decompress escape as the original IOException, even though the method declares none.
 */
package app.util;

import android.util.Base64;

import com.valmeno.support.utils.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.web.BrowserConstants;

/**
 * 字串 GZIP 壓縮與解壓縮
 */
public abstract class GzipStringUtils {

    /**
     * GZIP 壓縮字串
     */
    public static String compress(String data) throws IOException {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        OutputStream gzipOut = new GZIPOutputStream(bas);
        gzipOut.write(data.getBytes());
        IoUtils.closeQuietly(gzipOut);
        // Closing the GZIP stream first writes its trailer; taking the bytes before that would
        // give an incomplete stream.
        byte[] gzipData = bas.toByteArray();
        byte[] result = Base64.encode(gzipData, Base64.DEFAULT);
        // Base64.DEFAULT wraps long output into lines and ends with a newline; trim drops that
        // final newline but keeps the inner line breaks.
        return new String(result, BrowserConstants.utf8Charset).trim();
    }

    /**
     * 解壓字串
     * 如果來源是 null 或空字串會拋出 IOException
     */
    public static String decompress(String gzip) {
        try {
            if (gzip == null || gzip.isEmpty()) {
                throw new IOException("Compressed string is empty");
            }

            byte[] gzipData = Base64.decode(gzip, Base64.DEFAULT);

            final String result;
            GZIPInputStream gis = null;
            InputStreamReader isr = null;
            BufferedReader bf = null;

            try {
                gis = new GZIPInputStream(new ByteArrayInputStream(gzipData));
                isr = new InputStreamReader(gis);
                bf = new BufferedReader(isr);
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = bf.readLine()) != null) {
                    out.append(line).append("\n");
                }
                // Lines are rejoined with "\n" and the result is trimmed, so "a\r\nb\n" comes back
                // as "a\nb". Original line endings and outer whitespace are not kept exactly.
                result = out.toString().trim();
            } finally {
                IoUtils.closeQuietly(gis);
                IoUtils.closeQuietly(isr);
                IoUtils.closeQuietly(bf);
            }
            return result;
        } catch (IOException e) {
            // 未宣告的 IOException 原樣拋出
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown unchanged
        // while the compiler sees none. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)" so flow analysis treats the call as exiting.
        throw (T) thrown;
    }
}
