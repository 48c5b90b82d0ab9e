package skins;

import java.io.File;

/**
 * The folder that holds one subfolder per imported skin.
 */
public class SkinDirectory {
    public final File root;

    public SkinDirectory(String path) {
        this.root = new File(path);
    }

    public File[] listFolders() {
        File[] folders = root.listFiles(File::isDirectory);
        return folders == null ? new File[0] : folders;
    }

    public File folder(String name) {
        return new File(root, name);
    }
}
