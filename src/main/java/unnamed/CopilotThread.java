/*
 * Mutable holder for one conversation thread record: an id, a name, a preview string, an int of
 * flags and two long timestamps. Each field has a getter and a setter, with no validation and no
 * defaults beyond Java's nulls and zeros. toString lists every field.
 */
package unnamed;

public class CopilotThread {
    public String id;
    public String name;
    public String preview;
    public int flags;
    public long createdAt;
    public long updatedAt;

    public long getCreatedAt() {
        return createdAt;
    }

    public int getFlags() {
        return flags;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public long getUpdatedAt() {
        return updatedAt;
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

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null' inside
        // quotes.
        return "CopilotThread{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", preview='" + preview + '\'' +
                ", flags=" + flags +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
