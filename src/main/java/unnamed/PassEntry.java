/*
 * Mutable record for one stored credential: identifiers, site details, login, note and two long
 * timestamps, read and written through plain getters and setters.
 */
package unnamed;

public class PassEntry {

    public String id;
    public String name;
    public String url;
    public String username;
    public String password;
    public String note;

    public long updatedAt;
    public long createdAt;

    /**
     * Copies every field from entry, and a null entry throws NullPointerException. String
     * references are shared, but String is immutable, so later setter calls on either object don't
     * affect the other.
     */
    public PassEntry (PassEntry entry) {
        this.id = entry.id;
        this.name = entry.name;
        this.url = entry.url;
        this.username = entry.username;
        this.password = entry.password;

        this.note = entry.note;
        this.updatedAt = entry.updatedAt;
        this.createdAt = entry.createdAt;
    }

    /**
     * Leaves all strings null and both timestamps 0.
     */
    public PassEntry () {

    }

    /**
     * Sets only the login pair; every other field stays null or 0.
     */
    public PassEntry (String username, String password) {
        this.username = username;
        this.password = password;
    }

    public long getCreatedAt () {
        return createdAt;
    }

    public String getId () {
        return id;
    }

    public String getName () {
        return name;
    }

    public String getNote () {
        return note;
    }

    public String getPassword () {
        return password;
    }

    public long getUpdatedAt () {
        return updatedAt;
    }

    public String getUrl () {
        return url;
    }

    public String getUsername () {
        return username;
    }

    public void setCreatedAt (long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId (String id) {
        this.id = id;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setNote (String note) {
        this.note = note;
    }

    public void setPassword (String password) {
        this.password = password;
    }

    public void setUpdatedAt (long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUrl (String url) {
        this.url = url;
    }

    public void setUsername (String username) {
        this.username = username;
    }

    @Override
    public String toString () {
        // Prints every field, the password included, under the label Pass rather than the class
        // name.
        return "Pass{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", note='" + note + '\'' +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                '}';
    }
}
