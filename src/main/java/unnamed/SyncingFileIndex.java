/*
 * Holds one file name with its remote modification time and last sync time, and converts to and
 * from a JSON object with the keys name, modified and synced.
 */
package unnamed;

import logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync index of a file
 */
public class SyncingFileIndex {
    public final String fileName;
    /**
     * A value of zero means unknown, and toJson omits the entry while either time is zero.
     */
    public long remoteModified;
    public long lastSynced;

    public SyncingFileIndex(String fileName, long modify, long sync) {
        this.fileName = fileName;
        this.remoteModified = modify;
        this.lastSynced = sync;
    }

    /**
     * Both times start at zero, so toJson returns null until markSynced has run.
     */
    public SyncingFileIndex(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRemoteModified(long remoteModified) {
        this.remoteModified = remoteModified;
    }

    public long getLastSynced() {
        return lastSynced;
    }

    public void markSynced(long syncTime) {
        // Both fields get the same value, so after this call the remote time equals the sync time.
        this.remoteModified = syncTime;
        this.lastSynced = syncTime;
    }

    public static SyncingFileIndex fromJson(JSONObject item) {
        // Missing keys give an empty name and zero times instead of throwing.
        return new SyncingFileIndex(
                item.optString("name"),
                item.optLong("modified", 0),
                item.optLong("synced", 0)
        );
    }

    // Returns null until both times are known.
    public JSONObject toJson() {
        if (remoteModified != 0 && lastSynced != 0) {
            JSONObject item = new JSONObject();
            try {
                item.put("name", fileName);
                item.put("modified", remoteModified);
                item.put("synced", lastSynced);
            } catch (JSONException e) {
                // A put failure is only logged, and the partly filled object is still returned.
                Logger.log(e);
            }
            return item;
        }
        return null;
    }

    @Override
    public String toString() {
        return "SyncingFileIndex{" +
                "fileName='" + fileName + '\'' +
                ", remoteModified=" + remoteModified +
                ", lastSynced=" + lastSynced +
                '}';
    }
}
