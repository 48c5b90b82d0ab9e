/*
 * Pairs a file with the name it is reported under. The one-argument constructor takes the name
 * from the file itself, so that file must not be null.
 */
package app.backup;

import java.io.File;

public class BackupFile {

    public File file;
    public String name;

    public BackupFile(File file, String name) {
        this.file = file;
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public BackupFile(File file) {
        this.file = file;
        this.name = file.getName();
    }
}
