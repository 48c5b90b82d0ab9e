/*
 * Holds one remote listing entry as WebDavRemoteStorage.listEntries builds it: a relative name and
 * two millisecond times, with no getter for synced.
 */
package sync.webdav;

public class RemoteFileInfo {

    public String name;
    public long modified;
    public long synced;

    public RemoteFileInfo(String name, long modified, long synced) {
        this.name = name;
        this.modified = modified;
        this.synced = synced;
    }

    public String getName() {
        return name;
    }

    public long getModified() {
        return modified;
    }
}
