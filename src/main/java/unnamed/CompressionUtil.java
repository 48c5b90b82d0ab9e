/*
 * Turns a string into Base64 text holding its GZIP-compressed bytes, and back again. The output of
 * compress is meant for decompress, which undoes the Base64, inflates the bytes and reads the text
 * line by line.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

abstract public class CompressionUtil {
    /**
     * 对字符串进行 GZIP 压缩
     * @param str 待压缩的字符串
     * @return 压缩后的字符串（经过 Base64 编码处理）
     * @throws IOException IO异常
     */
    public static String compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream gzip = new GZIPOutputStream(out);
        // The bytes come from the platform default charset, and decompress reads them back with
        // that same default, so a round trip only matches when both sides share it. A null str
        // throws here.
        gzip.write(str.getBytes());
        // Closing the GZIP stream before out is read pushes the remaining deflated data and the
        // GZIP trailer into out. Reading out any earlier would give an incomplete stream.
        StreamUtils.closeQuietly(gzip);
        byte[] bytes = Base64.encode(out.toByteArray(), Base64.DEFAULT);
        // Base64.DEFAULT breaks the output into lines and ends it with a newline, and trim drops
        // that final newline.
        return new String(bytes, AppCharsets.DEFAULT).trim();
    }

    /**
     * 对字符串进行 GZIP 解压缩
     * @param str 待解压的字符串（经过 Base64 编码）
     * @return 解压后的原始字符串，输入为空时返回 null
     * @throws IOException IO异常
     */
    public static String decompress(String str) throws IOException {
        if(str == null || str.isEmpty()) {
            AppLog.log("Compressed string is empty");
            return null;
        }

        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException before
        // any stream is opened.
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        GZIPInputStream gzip = null;
        InputStreamReader reader = null;
        BufferedReader bReader = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
            reader = new InputStreamReader(gzip);
            bReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            // Each line is rejoined with "\n" and the result is trimmed, so the output need not
            // equal the input: "a\r\nb " comes back as "a\nb".
            while ((line = bReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString().trim();
        } finally {
            StreamUtils.closeQuietly(gzip);
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(bReader);
        }
    }
}
