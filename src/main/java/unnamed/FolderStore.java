/*
 * Manages the subfolders of one root directory. Listing returns each direct subdirectory as an
 * entry, newest first, and deletion removes a named subfolder with everything inside it. A null or
 * empty root or name gives an empty list or a failed delete.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderStore implements CacheStore {

    public final String rootPath;

    public FolderStore(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public List<ArchiveEntry> listFolders() {
        return buildFolderList();
    }

    @Override
    public boolean deleteFolder(String main) {
        return deleteNamed(main);
    }

    /**
     * A null or missing file counts as deleted; the walk is depth-first and stops at the first
     * failure, so earlier siblings may already be gone.
     */
    public final boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            String[] files = file.list();

            // A null listing skips the children, and the final delete of a non-empty folder then
            // returns false.
            if (files != null) {
                for (int i = 0, len = files.length; i < len; i++) {
                    if (!deleteRecursively(new File(file, files[i]))) {
                        return false;
                    }
                }
            }
        }

        return file.delete();
    }

    public final boolean deleteNamed(String name) {
        String path = resolvePath(name);

        if (path == null) {
            return false;
        }

        File file = new File(path);
        return deleteRecursively(file);
    }

    /**
     * The name is joined under the root, so root /data/c with name x gives /data/c/x.
     */
    public final String resolvePath(String name) {
        if (rootPath == null || rootPath.isEmpty()) {
            return null;
        }

        if (name == null || name.isEmpty()) {
            return null;
        }

        File file = new File(rootPath, name);
        return file.getAbsolutePath();
    }

    public final List<ArchiveEntry> buildFolderList() {
        List<ArchiveEntry> list = new ArrayList<>();

        if (rootPath == null || rootPath.isEmpty()) {
            return list;
        }

        File folder = new File(rootPath);

        if (!folder.exists()) {
            return list;
        }

        File[] items = folder.listFiles();

        if (items == null || items.length == 0) {
            return list;
        }

        // Plain files are skipped, and the folder name fills both name fields.
        for (File f: items) {
            if (f.isDirectory()) {
                list.add(new ArchiveEntry(f.getName(), f.getName(), f.lastModified()));
            }
        }

        // newest first
        Collections.sort(list, (a, b) -> {
            // Comparing the values directly, instead of subtracting two long timestamps and
            // casting to int, keeps large gaps from flipping the order.
            if (a.getModified() == b.getModified()) {
                return 0;
            } else if (a.getModified() > b.getModified()) {
                return -1;
            }

            return 1;
        });

        return list;
    }
}
