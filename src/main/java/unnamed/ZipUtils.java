/*
 * Extracts zip archives into a directory and builds archives from files and directory trees.
 * unzipFile opens a file and passes it to unzipStream. zipFiles sends each listed file through the
 * recursive addToZip, and all those calls share one set of entry names, so no name is written
 * twice. The unzip methods and zipFiles report problems by returning false rather than throwing.
 */
package unnamed;

import logging.Logger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    public static boolean unzipFile(String zipFilePath, String destDir) {
        try (InputStream inputStream = new FileInputStream(zipFilePath)) {
            return unzipStream(inputStream, destDir);
        } catch (Exception e) {
            // Any failure, including a missing archive, is printed and returned as false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean unzipStream(InputStream inputStream, String destDir) {
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            // Entries that resolve outside the target directory are skipped
            String destPrefix = new File(destDir).getCanonicalPath() + File.separator;
            while (true) {
                ZipEntry entry = zipInputStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                // The entry name is resolved against destDir. The trailing separator in destPrefix
                // stops a sibling directory such as out2 from matching a destDir of out.
                File file = new File(destDir, entry.getName());
                if (file.getCanonicalPath().startsWith(destPrefix)) {
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Existing files are overwritten rather than appended to, because
                        // FileOutputStream truncates them.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // so only that entry's bytes are copied.
                                int length = zipInputStream.read(buffer);
                                if (length == -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, length);
                                outputStream.flush();
                            }
                        }
                        long lastModified = entry.getTime();
                        // getTime returns -1 when the entry has no time; the file then keeps its
                        // extraction time.
                        if (lastModified > 0) {
                            file.setLastModified(lastModified);
                        }
                    }
                }
            }
            // True means every entry was read, even if some were skipped. Any exception returns
            // false, possibly after some files were already written.
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * A null or empty list returns false without creating an archive.
     */
    public static boolean zipFiles(String zipPath, List files) {
        boolean flag = false;
        if (files != null) {
            if (!files.isEmpty()) {
                Set<String> added = new HashSet<>();
                int count = 0;
                try {
                    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
                    try {
                        for (File file : (List<File>) files) {
                            if (addToZip(file.getParent(), file.getName(), out, added)) {
                                count++;
                            }
                        }
                        out.finish();
                        out.close();
                    } catch (Throwable error) {
                        try {
                            out.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    count = 0;
                }
                // True when at least one top-level item was added. If an exception is thrown, it
                // is logged and false is returned.
                flag = count > 0;
            }
        }
        return flag;
    }

    /**
     * Adds dirLocation/location to the archive under the name location. Returns false for a null
     * stream or a path that does not exist.
     */
    public static boolean addToZip(String dirLocation, String location, ZipOutputStream zipOutputStream, Set added) throws IOException {
        if (zipOutputStream == null) {
            return false;
        } else {
            boolean isSuccess = false;
            File target = new File(dirLocation, location);
            if (!target.exists()) {
                return isSuccess;
            } else {
                int length;
                if (target.isFile()) {
                    String entryName = location.replace(File.separatorChar, '/');
                    // A name already in added is not written again but still counts as a success.
                    if (!added.add(entryName)) {
                        return true;
                    } else {
                        ZipEntry entry = new ZipEntry(entryName);
                        entry.setTime(target.lastModified());
                        zipOutputStream.putNextEntry(entry);
                        try (FileInputStream fileInputStream = new FileInputStream(target)) {
                            byte[] buffer = new byte[4096];

                            while((length = fileInputStream.read(buffer)) != -1) {
                                zipOutputStream.write(buffer, 0, length);
                            }
                        }
                        zipOutputStream.closeEntry();
                        return true;
                    }
                } else {
                    String[] list = target.list();
                    if (list != null) {
                        // A non-empty directory writes no entry of its own, only its children, and
                        // succeeds only if every child did. For logs holding a.txt and b.txt, the
                        // entries are logs/a.txt and logs/b.txt.
                        if (list.length > 0) {
                            length = 0;
                            for (String name : list) {
                                if (addToZip(dirLocation, location + File.separator + name, zipOutputStream, added)) {
                                    ++length;
                                }
                            }
                            isSuccess = length == list.length;
                            return isSuccess;
                        }
                    }
                    // An empty directory, or one that cannot be listed, becomes a single entry
                    // ending in a slash, so it is recreated on extraction.
                    String entryName = location.replace(File.separatorChar, '/') + "/";
                    if (!added.add(entryName)) {
                        return true;
                    } else {
                        ZipEntry zipEntry = new ZipEntry(entryName);
                        zipEntry.setTime(target.lastModified());
                        zipOutputStream.putNextEntry(zipEntry);
                        zipOutputStream.closeEntry();
                        return true;
                    }
                }
            }

        }
    }

}
