/*
 * Holds one sync target's id, type, bit flags and storage settings, and converts it to and from
 * JSON. fromJson accepts only type 1 with a non-empty id and a non-empty "config" object, which it
 * hands to ServerConfig.fromJson together with the name and secret. toJson writes that config back
 * only when the type is 1 and the storage is a ServerConfig. The flags word packs an enabled bit
 * and a sync-mode field, and each setter changes its own bits without touching the rest.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import logging.Logger;

public class SyncingConfig {
    public final String syncId;
    public final int type;
    public int flags;
    public StorageConfig storageConfig;

    /**
     * The same StorageConfig object is shared with other, so changes made to it show in both
     * copies; flags are copied by value.
     */
    public SyncingConfig(SyncingConfig other) {
        this(other.getSyncId(), other.getType(), other.getFlags(), other.getStorageConfig());
    }

    public static SyncingConfig fromJson(JSONObject jsonObject, String name, String secret) {
        if (jsonObject == null || jsonObject.length() == 0)
            return null;
        String syncId = jsonObject.optString("id");
        int type = jsonObject.optInt("type");
        // optString gives an empty string and optInt gives 0 for an absent key, so a record
        // missing its id or type is rejected here.
        if (syncId.isEmpty() || type != 1)
            return null;
        JSONObject configObj = jsonObject.optJSONObject("config");
        if (configObj == null || configObj.length() == 0)
            return null;
        ServerConfig config = ServerConfig.fromJson(configObj, name, secret);
        // A missing flags key yields 0, which means disabled with sync mode 0.
        int flags = jsonObject.optInt("flags");
        return new SyncingConfig(syncId, type, flags, config);
    }

    public SyncingConfig(String syncId, int type, int flags, StorageConfig storageConfig) {
        this.syncId = syncId;
        this.type = type;
        this.flags = flags;
        this.storageConfig = storageConfig;
    }

    public int getSyncModeFlags() {
        // Keeps bits 4 to 6 only; for flags 0x35 the result is 0x30.
        return flags & SYNC_MODE_MASK;
    }

    public int getFlags() {
        return flags;
    }

    public String getSyncId() {
        return syncId;
    }

    public StorageConfig getStorageConfig() {
        return storageConfig;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return (flags & FLAG_ENABLED) == FLAG_ENABLED;
    }

    public void setEnabled(boolean enabled) {
        // Changes bit 0 only; enabling flags 0x30 gives 0x31.
        flags = enabled ? (flags | FLAG_ENABLED) : (flags & ~FLAG_ENABLED);
    }

    public void setSyncMode(int mode) {
        // Clears bits 4 to 6 and then ORs in the masked mode, so the mode must already sit in that
        // bit range: flags 0x31 with mode 0x25 become 0x01 | 0x20 = 0x21.
        flags = (flags & ~SYNC_MODE_MASK) | (mode & SYNC_MODE_MASK);
    }

    public JSONObject toJson(String name, String secret) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", syncId);
            jsonObject.put("flags", flags);
            jsonObject.put("type", type);
            // For any other type or storage kind, no config key is written, and fromJson would
            // reject the resulting object.
            if (type == 1 && storageConfig instanceof ServerConfig) {
                jsonObject.put("config", ((ServerConfig) storageConfig).toJson(name, secret));
            }
        } catch (JSONException e) {
            // A failed put is logged, and the partly filled object is still returned.
            Logger.logError(e);
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "SyncingConfig{id='" + syncId + "', type=" + type + ", flags=" + flags + ", storageConfig=" + storageConfig + "}";
    }

    public static final int FLAG_ENABLED = 0x01;

    public static final int SYNC_MODE_MASK = 0x70;
}
