/*
 * Writes files and directory trees into a ZIP stream over an OutputStream supplied by the caller.
 * openStreams must run before addFile, which checks this through checkStreamOpen and otherwise
 * throws IllegalStateException. addFile normalizes the entry name and hands off to writeEntry,
 * which recurses through directories. close shuts the buffered, zip and underlying streams in that
 * order, so the compressor also closes the stream it was given.
 */
package app.util;

import com.valmeno.support.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 將指定檔案、目錄壓縮為 zip 檔案
 */
public class ZipCompressor implements Closeable {
    public final OutputStream output;
    public ZipOutputStream zipStream = null;
    public BufferedOutputStream bufferedOutput = null;

    /**
     * The stream is only stored here; nothing is written until openStreams and addFile run.
     */
    public ZipCompressor(OutputStream output) {
        this.output = output;
    }

    /**
     * 新增檔案到 zip 檔案內
     * @param resourceFile 要加入的檔案或目錄
     * @param zipEntryName zip 檔案內要使用的檔案名稱或目錄路徑
     */
    public void addFile(File resourceFile, String zipEntryName) throws IOException {
        checkStreamOpen();

        if (!resourceFile.exists()) {
            throw new FileNotFoundException(resourceFile.getAbsolutePath() + " does not exist");
        }

        if (zipEntryName == null || zipEntryName.isEmpty()) {
            zipEntryName = resourceFile.getName();
        } else if (zipEntryName.charAt(zipEntryName.length() - 1) == '/') {
            zipEntryName = zipEntryName.substring(0, zipEntryName.length() - 1);
        }

        writeEntry(zipStream, resourceFile, zipEntryName, bufferedOutput);
    }

    /**
     * 檢查壓縮資源是否開啟
     */
    public final void checkStreamOpen() {
        if (zipStream == null) {
            throw new IllegalStateException("zipStream is not initaliezed");
        }
    }

    /**
     * 開啟壓縮檔案資源，動態建立資源可呼叫此方法
     */
    public void openStreams() {
        zipStream = new ZipOutputStream(output);
        // File bytes pass through bufferedOutput into zipStream, so the buffer must be flushed
        // before each entry is closed.
        bufferedOutput = new BufferedOutputStream(zipStream);
    }

    @Override
    public void close() throws IOException {
        if (bufferedOutput != null) {
            // Closing the outermost stream first pushes any buffered bytes into the zip stream
            // before it writes its closing data.
            bufferedOutput.close();
        }

        if (zipStream != null) {
            zipStream.close();
        }

        if (output != null) {
            output.close();
        }
    }

    /**
     * 新增檔案到 zip 檔案內
     * @param zipStream 資源目標
     * @param resource 資源來源
     * @param resourcePath 檔案或目錄路徑
     */
    public final void writeEntry(ZipOutputStream zipStream, File resource, String resourcePath,
                                 BufferedOutputStream out) throws IOException {
        // 將目錄展開
        if (resource.isDirectory()) {
            File[] subFiles = resource.listFiles();
            if (subFiles != null) {
                // An empty directory is stored as a single "name/" entry so it survives in the
                // archive. A directory whose listing returns null adds nothing.
                if (subFiles.length == 0) {
                    // 設定目錄名稱
                    ZipEntry zipEntry = new ZipEntry(resourcePath + "/");
                    zipStream.putNextEntry(zipEntry);
                    zipStream.closeEntry();
                } else {
                    for (File subFile : subFiles) {
                        writeEntry(zipStream, subFile,
                                resourcePath + "/" + subFile.getName(), out);
                    }
                }
            }
            return;
        }

        FileInputStream fi = null;
        BufferedInputStream origin = null;

        try {
            ZipEntry zipEntry = new ZipEntry(resourcePath);
            zipStream.putNextEntry(zipEntry);
            fi = new FileInputStream(resource);
            origin = new BufferedInputStream(fi);

            int count;
            byte[] dataBuffer = new byte[4096];
            while ((count = origin.read(dataBuffer)) != -1) {
                // Data goes through out, the buffered wrapper, rather than straight into
                // zipStream.
                out.write(dataBuffer, 0, count);
            }

            // Flushing before closeEntry moves the buffered bytes into this entry; without it they
            // could be written into a later entry.
            out.flush();
            zipStream.closeEntry();
        } finally {
            IoUtils.closeQuietly(origin);
            IoUtils.closeQuietly(fi);
        }
    }
}
