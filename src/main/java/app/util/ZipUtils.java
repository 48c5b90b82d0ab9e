/*
 * Extracts zip archives into a folder and writes files or folders into a new archive. unzip keeps
 * every extracted entry inside the target folder, and zipFiles walks each input through addToZip,
 * which recurses into directories and shares one set of entry names so that a name is written at
 * most once.
 */
package app.util;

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

import logging.Logger;

public abstract class ZipUtils {
    /**
     * 解压一个压缩文档 到指定位置
     *
     * @param inputStream 压缩文件流
     * @param dest       要解压缩的目标文件夹
     * @return 返回true表示解压成功，false表示解压失败
     */
    public static boolean unzip(InputStream inputStream, String dest) {
        ZipEntry zi;
        File of;
        try {
            // Canonical paths resolve .. and links, so an entry such as ../x lands outside base
            // and is skipped by the check below; the trailing separator stops a sibling like
            // /data/out2 from matching the prefix /data/out.
            String base = new File(dest, "").getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            try (ZipInputStream zin = new ZipInputStream(inputStream)) {
                while ((zi = zin.getNextEntry()) != null) {
                    of = new File(dest, zi.getName());
                    String canonical = of.getCanonicalPath();
                    if (!canonical.equals(base) && !canonical.startsWith(basePrefix)) {
                        continue;
                    }
                    if (zi.isDirectory()) {
                        of.mkdirs();
                    } else {
                        // Missing parent folders are created first; an existing file is
                        // overwritten by the stream below.
                        if (!of.exists()) {
                            of.getParentFile().mkdirs();
                            of.createNewFile();
                        }
                        try (FileOutputStream fo = new FileOutputStream(of)) {
                            int len = 0;
                            final byte[] a = new byte[1024];
                            // 读写文件
                            while ((len = zin.read(a)) != -1) {
                                fo.write(a, 0, len);
                                fo.flush();
                            }
                        }
                        // getTime gives -1 when the entry carries no time, so only positive values
                        // are applied and otherwise the file keeps the time it was written.
                        long time = zi.getTime();
                        if (time > 0) {
                            of.setLastModified(time);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure, even halfway through, is logged and returns false; files already
            // written stay in place.
            Logger.e(e);
        }
        return false;
    }

    /**
     * 解压一个压缩文档 到指定位置
     * @param zipFile 压缩文档路径
     * @param descDir 要解压缩的目标文件夹
     * @return 返回true表示解压成功，false表示解压失败
     */
    public static boolean unzipFile(String zipFile, String descDir) {
        // Opens the archive file, delegates to unzip and closes the stream; a file that cannot be
        // opened prints its stack trace and returns false.
        try (InputStream in = new FileInputStream(zipFile)) {
            return unzip(in, descDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 压缩多个文件或目录
     * @return 至少添加了一项时返回true，否则返回false
     */
    public static boolean zipFiles(String zipFile, List<File> files) {
        // Each item is stored under its own name relative to its parent folder. A second top-level
        // item with an already used name is skipped through entries. Returns true if at least one
        // item was fully added. An exception can leave a partial archive, and returns false.
        if (files == null || files.isEmpty()) {
            return false;
        }
        int count = 0;
        Set<String> entries = new HashSet<>();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (addToZip(file.getParent(), file.getName(), zos, entries)) {
                    ++count;
                }
            }
            zos.finish();
        } catch (Exception e) {
            Logger.e(e);
            count = 0;
        }
        return count > 0;
    }

    /**
     * @return 返回true表示添加成功，false表示添加失败
     * @throws IOException
     */
    public static boolean addToZip(String parent, String target, ZipOutputStream zos, Set<String> entries) throws IOException {
        // target is the path relative to parent and becomes the entry name with / separators. A
        // file adds one entry, a directory with no listing or no children adds a name ending in /,
        // and any other directory recurses with the same parent. A name already in entries is not
        // written again but still counts as added.
        if (zos == null) {
            return false;
        }
        File file = new File(parent, target);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            target = target.replace(File.separatorChar, '/');
            if (!entries.add(target)) {
                return true;
            }
            ZipEntry entry = new ZipEntry(target);
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);
            int len;
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buffer = new byte[4096];
                while ((len = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
            }
            zos.closeEntry();
            return true;
        }
        // list() is null when the path cannot be listed, which is handled like an empty directory,
        // so target a/b becomes the entry a/b/.
        String[] children = file.list();
        if (children == null || children.length <= 0) {
            target = target.replace(File.separatorChar, '/') + "/";
            if (!entries.add(target)) {
                return true;
            }
            ZipEntry entry = new ZipEntry(target);
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);
            zos.closeEntry();
            return true;
        }
        int count = 0;
        for (String child : children) {
            if (addToZip(parent, target + File.separator + child, zos, entries)) {
                ++count;
            }
        }
        // The directory counts as added only when every child was, so one missing child makes the
        // caller see false even though the rest were written.
        return count == children.length;
    }
}
