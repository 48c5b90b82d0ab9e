/*
 * Holds one sync setup (id, type, flag word and credential) and converts it to and from JSON. It
 * passes key and iv through to WebDavConfig, which encrypts user and pass. Bit 0 of flags is the
 * enabled switch and mask 0x70 holds the sync mode; each setter leaves the other bits as they
 * were.
 */
package sync.webdav;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class SyncingConfig {

    public final String id;
    public final int type;
    public int flags;
    public SyncCredential storageConfig;

    /**
     * Copies id, type and flags, but shares the same storageConfig reference with item.
     */
    public SyncingConfig(SyncingConfig item) {
        this(item.getId(), item.getType(), item.getFlags(), item.getStorageConfig());
    }

    /**
     * Returns null, never a partial config, when the object is null or empty, id is empty, type is
     * not 1, or the config sub-object is missing or empty. Flags defaults to 0 when absent.
     */
    public static SyncingConfig fromJson(JSONObject object, String key, String iv) {
        if (object == null || object.length() == 0) {
            return null;
        }
        String id = object.optString("id");
        int type = object.optInt("type");

        if (id.isEmpty()) {
            return null;
        }
        if (type != 1) {
            return null;
        }
        JSONObject subObject = object.optJSONObject("config");
        if (subObject == null || subObject.length() == 0) {
            return null;
        }
        WebDavConfig config = WebDavConfig.fromJson(subObject, key, iv);
        int flags = object.optInt("flags");
        return new SyncingConfig(id, type, flags, config);
    }

    public SyncingConfig(String id, int type, int flags, SyncCredential storageConfig) {
        this.id = id;
        this.type = type;
        this.flags = flags;
        this.storageConfig = storageConfig;
    }

    public int getSyncMode() {
        return flags & 0x70;
    }

    public int getFlags() {
        return flags;
    }

    public String getId() {
        return id;
    }

    public SyncCredential getStorageConfig() {
        return storageConfig;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return (flags & 1) == 1;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
    }

    /**
     * Example: flags 0x11 with mode 0x25 gives (0x11 & ~0x70) | 0x20 = 0x21. Bits of mode outside
     * 0x70 are dropped and the enabled bit survives.
     */
    public void setSyncMode(int mode) {
        flags = ((flags & ~0x70) | (mode & 0x70));
    }

    /**
     * A JSONException is logged and the object built so far is returned, so this never returns
     * null.
     */
    public JSONObject toJson(String key, String iv) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("flags", flags);
            object.put("type", type);
            if (type == 1 && storageConfig instanceof WebDavConfig) {
                object.put("config", ((WebDavConfig) storageConfig).toJson(key, iv));
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return object;
    }

    @Override
    public String toString() {
        return "SyncingConfig{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", flags=" + flags +
                ", storageConfig=" + storageConfig +
                '}';
    }
}
