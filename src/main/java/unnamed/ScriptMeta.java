/*
 * Mutable record describing a script: its id, name and version, icon, homepage, support and
 * download URLs, creation and update times, and enabled and pinned flags. Every field is public
 * and also has a getter and setter that store or return it as is, with no checks. Fields start at
 * Java's defaults, so strings are null, numbers 0 and both flags false until set.
 */
package unnamed;

public class ScriptMeta {

    public String version;
    public long lastUpdatedAt;
    public String downloadUrl;
    public String supportUrl;
    public int id;
    public String iconUrl;
    public long createdAt;
    public String name;
    public String homepageUrl;
    public boolean enabled;
    public boolean pinned;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public void setLastUpdatedAt(long lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Stores the argument directly; the parameter name differs from the field but nothing else
     * happens.
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public String toString() {
        // Prints every field except pinned, so two objects that differ only in pinned give the
        // same text.
        return "ScriptMeta{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", homepageUrl='" + homepageUrl + '\'' +
                ", supportUrl='" + supportUrl + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", lastUpdatedAt=" + lastUpdatedAt +
                ", createdAt=" + createdAt +
                ", enabled=" + enabled +
                '}';
    }
}
