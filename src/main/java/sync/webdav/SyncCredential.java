package sync.webdav;

/**
 * The storage settings of one syncing config (a WebDavConfig for type 1).
 */
public interface SyncCredential {
    /**
     * True while a value the storage needs is missing.
     */
    boolean isIncomplete();
}
