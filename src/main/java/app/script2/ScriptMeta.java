/*
 * Holds the descriptive side of a script as a mutable bean: name, version, link URLs, timestamps
 * in epoch milliseconds, and enabled and readOnly switches. Script.create fills it from parsed
 * metadata with equal timestamps. Script keeps id and enabled equal to the matching fields of the
 * content.
 */
package app.script2;

public class ScriptMeta {

	public int id;
	public String name;
	public String version;
	public String iconUrl;
	public String homepageUrl;
	public String supportUrl;
	public String downloadUrl;
	/**
	 * Both timestamps come from System.currentTimeMillis in Script.create.
	 */
	public long lastUpdatedAt;
	public long createdAt;
	public boolean enabled;
	/**
	 * Script.create does not set readOnly, so it starts false; toString leaves it out.
	 */
	public boolean readOnly;

	public long getCreatedAt() {
		return createdAt;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getId() {
		return id;
	}

	public long getLastUpdatedAt() {
		return lastUpdatedAt;
	}

	public String getName() {
		return name;
	}

	public String getSupportUrl() {
		return supportUrl;
	}

	public String getHomepageUrl() {
		return homepageUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHomepageUrl(String homepageUrl) {
		this.homepageUrl = homepageUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setLastUpdatedAt(long lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSupportUrl(String supportUrl) {
		this.supportUrl = supportUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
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
