/*
 * Holds one settings record and converts it to and from JSON. The factory methods stamp both
 * timestamps with the current time and choose type 2 for keyed entries or type 1 for typed ones.
 * An id of 0 marks a record that has no stored row yet. The setters for key, content and note turn
 * an empty string into null, so empty and missing text are treated alike.
 */
package app.settings3;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsData {

    /**
     * An id of 0 means not yet stored. The SQLite DAO leaves such ids out so that the database
     * assigns one.
     */
    public int id;
    public String key;
    public String content;
    public String note;
    public int flag;
    public int type;
    public long updatedAt;
    public long createdAt;

    public SettingsData() {
    }

    public static SettingsData createWithKey(int id, String key) {
        return createWithKeyAndContent(id, key, null);
    }

    public static SettingsData createWithKeyAndContent(int id, String key, String content) {
        SettingsData settings = new SettingsData(id, key, content, 2);
        // A single timestamp is read and used for both fields, so the created and updated times of
        // a new record match exactly. createTyped does the same with type 1.
        long time = System.currentTimeMillis();
        settings.setUpdatedAt(time);
        settings.setCreatedAt(time);
        return settings;
    }

    public static SettingsData createWithContent(String key, String content) {
        return createWithKeyAndContent(0, key, content);
    }

    public static SettingsData createTyped(int id, String key, String content) {
        SettingsData settings = new SettingsData(id, key, content, 1);
        long time = System.currentTimeMillis();
        settings.setUpdatedAt(time);
        settings.setCreatedAt(time);
        return settings;
    }

    public static SettingsData createTypedWithContent(String key, String content) {
        return createTyped(0, key, content);
    }

    public SettingsData(int id, String key, String content, int type) {
        // The constructor assigns fields directly, so unlike the setters it keeps an empty key or
        // content string as it is.
        this.id = id;
        this.key = key;
        this.content = content;
        this.type = type;
    }

    public static SettingsData fromJson(JSONObject json) {
        // A null or empty JSON object yields null rather than a blank record.
        if (json == null || json.length() <= 0) {
            return null;
        }
        SettingsData data = null;
        try {
            data = new SettingsData();
            data.setId(json.optInt("id"));
            // The JSON uses title for key and lastUpdatedAt for updatedAt. A missing string key
            // comes back as an empty string, which the setters store as null, and a missing number
            // comes back as 0.
            data.setKey(json.optString("title"));
            data.setContent(json.optString("content"));
            data.setNote(json.optString("note"));
            data.setFlag(json.optInt("flag"));
            data.setType(json.optInt("type"));
            data.setUpdatedAt(json.optLong("lastUpdatedAt"));
            data.setCreatedAt(json.optLong("createdAt"));
        } catch (Exception e) {
            // On failure the trace is printed and the partly filled record is still returned.
            e.printStackTrace();
        }
        return data;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getNote() {
        return note;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        if (content != null && content.isEmpty()) content = null;
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setNote(String note) {
        if (note != null && note.isEmpty()) note = null;
        this.note = note;
    }

    public void setKey(String key) {
        if (key != null && key.isEmpty()) key = null;
        this.key = key;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SettingsData{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", content='" + content + '\'' +
                ", note='" + note + '\'' +
                ", flag=" + flag +
                ", type=" + type +
                ", lastUpdatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                '}';
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a null key, content or note is left out of the JSON,
            // and fromJson later reads it back as null.
            json.putOpt("id", id);
            json.putOpt("title", key);
            json.putOpt("content", content);
            json.putOpt("note", note);
            json.putOpt("flag", flag);
            json.putOpt("type", type);
            json.putOpt("lastUpdatedAt", updatedAt);
            json.putOpt("createdAt", createdAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
