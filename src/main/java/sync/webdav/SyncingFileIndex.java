/*
 * Records, per remote file name, the remote modified time last seen and the time of the last sync.
 * Both round-trip through one JSON object per line in WebDavRemoteStorage's timestamp file.
 * Entries with either time still 0 produce no JSON, so they are not persisted.
 */
package sync.webdav;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class SyncingFileIndex {

    public final String name;
    public long remoteModified;
    public long lastSynced;

    public SyncingFileIndex(String name) {
        this.name = name;
    }

    public SyncingFileIndex(String name, long remoteModified, long lastSynced) {
        this.name = name;
        this.remoteModified = remoteModified;
        this.lastSynced = lastSynced;
    }

    /**
     * Missing times default to 0, which makes the loaded entry one that toJson skips on the next
     * save.
     */
    public static SyncingFileIndex fromJson(JSONObject object) {
        return new SyncingFileIndex(
                object.optString("name"),
                object.optLong("modified", 0),
                object.optLong("synced", 0));
    }

    public String getName() {
        return name;
    }

    public long getLastSynced() {
        return lastSynced;
    }

    public long getRemoteModified() {
        return remoteModified;
    }

    /**
     * Never sets lastSynced below remoteModified: with remoteModified 500, markSynced(300) stores
     * 500.
     */
    public void markSynced(long lastSynced) {
        this.lastSynced = Math.max(remoteModified, lastSynced);
    }

    public void setRemoteModified(long remoteModified) {
        this.remoteModified = remoteModified;
    }

    public JSONObject toJson() {
        if (remoteModified == 0 || lastSynced == 0) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("modified", remoteModified);
            object.put("synced", lastSynced);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return object;
    }

    @Override
    public String toString() {
        return "SyncingFileIndex{" +
                "fileName='" + name + '\'' +
                ", remoteModified=" + remoteModified +
                ", lastSynced=" + lastSynced +
                '}';
    }
}
