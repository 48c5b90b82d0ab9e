/*
 * Plain holder for one conversation thread: an id, a name, preview text, flags, and creation and
 * update times. It has one getter and one setter per field and derives nothing.
 */
package app.chat;

public class CopilotThread {
    public String id;
    public String name;
    public String preview;
    public int flags;
    public long createdAt;
    /**
     * Nothing here sets or checks the timestamps; callers supply both values.
     */
    public long updatedAt;

    public long getCreatedAt() {
        return this.createdAt;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPreview() {
        return this.preview;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * String fields are quoted, so a null name prints as name='null'.
     */
    public String toString() {
        return "CopilotThread{id='" + this.id + "', name='" + this.name + "', preview='" + this.preview + "', flags=" + this.flags + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + "}";
    }
}
