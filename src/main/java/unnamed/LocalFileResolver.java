/*
 * Maps file names onto files under one root directory, accepting only names that
 * RecordCodec.isSafeFileName approves. An unresolvable name yields null, and lastModified then
 * reports 0.
 */
package unnamed;

import java.io.File;

public class LocalFileResolver implements FileResolver {
    public final File rootDirectory;

    public LocalFileResolver(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public File resolve(String remotePath) {
        if (remotePath != null && RecordCodec.INSTANCE.isSafeFileName(remotePath)) {
            return new File(rootDirectory, remotePath);
        }
        return null;
    }

    @Override
    public long lastModified(String remotePath) {
        File fileResolved = resolve(remotePath);
        // A file that does not exist also gives 0 rather than a timestamp.
        if (fileResolved != null && fileResolved.exists()) {
            return fileResolved.lastModified();
        }
        return 0L;
    }

    @Override
    public boolean isRemote() {
        return false;
    }
}
