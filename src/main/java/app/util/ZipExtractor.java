package app.util;

import com.valmeno.support.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解壓縮 zip 檔案
 */
public class ZipExtractor implements Closeable {
    public final InputStream input;

    public ZipExtractor(InputStream input) {
        this.input = input;
    }

    /**
     * 解壓檔案到指定目錄
     */
    public void extractTo(File targetDir) throws IOException {
        extractEntries(input, targetDir);
    }

    /**
     * 實際解壓縮，從 zip 檔案解壓到目標目錄
     */
    public final void extractEntries(InputStream inputFile, File outputDir)
            throws IOException {
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
        try {
            zis = new ZipInputStream(inputFile);
            // Reads through bis stop at the end of the current entry, because zis returns -1 there
            // until getNextEntry is called.
            bis = new BufferedInputStream(zis);

            // The trailing separator keeps a sibling such as "/out2" from matching the prefix
            // "/out". Entries resolving outside outputDir, including outputDir itself, are skipped
            // silently.
            String outputPath = outputDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                File outputFile = new File(outputDir, entryName);
                // 檢查檔案完整路徑是否有操作父目錄的字元
                if (!outputFile.getCanonicalPath().startsWith(outputPath)) {
                    // ZIP 檔案中包含不合法的目錄
                    continue;
                }

                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                    continue;
                }

                if (outputFile.getParentFile() != null) {
                    outputFile.getParentFile().mkdirs();
                }
                //noinspection ResultOfMethodCallIgnored
                outputFile.createNewFile();

                // An existing file at the target path is truncated and overwritten.
                FileOutputStream fos = new FileOutputStream(outputFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }
                bos.flush();
                bos.close();
                fos.close();
            }
        } finally {
            // Closing zis also closes the stream passed in, so the input is closed once extraction
            // finishes.
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(zis);
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
