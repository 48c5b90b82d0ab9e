package skins;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;

/**
 * The imported skins: listed newest first, each named after its folder; removing one deletes it.
 */
public class SkinStore {
    public final SkinDirectory directory;

    public SkinStore(SkinDirectory directory) {
        this.directory = directory;
    }

    public List<SkinItem> listSkins() {
        List<SkinItem> skins = new ArrayList<>();
        for (File folder : directory.listFolders()) {
            skins.add(new SkinItem(folder.getName(), folder.getName(), folder.lastModified()));
        }
        skins.sort((a, b) -> Long.compare(b.lastModified, a.lastModified));
        return skins;
    }

    public boolean removeSkin(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        File folder = directory.folder(name);
        return folder.exists() && FileUtils.deleteRecursively(folder);
    }
}
