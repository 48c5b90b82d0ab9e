/*
 * Mutable record for one stored tab: its id, URL, title, path to a saved bundle file, int flags
 * and last-visit time. The fields are public, and the accessors add no checks.
 */
package app.restore;

public class TabRecord {
	public String url, filePath, id, title;
	public int flags;
	public long lastVisitedAt;
	/**
	 * Leaves every field null or zero.
	 */
	public TabRecord() {}
	public TabRecord(String id) {
		this.id = id;
	}
	public String getFilePath() { return filePath;}
	public void setFilePath(String filePath) {this.filePath = filePath;}
	public int getFlags() { return flags;}
	public void setFlags(int flags) { this.flags = flags;}
	public String getId() { return id;}
	public void setId(String id) { this.id = id;}
	public long getLastVisitedAt() { return lastVisitedAt;}
	public void setLastVisitedAt(long lastVisitedAt) { this.lastVisitedAt = lastVisitedAt;}
	public String getTitle() { return title;}
	public void setTitle(String title) { this.title = title;}
	public String getUrl() { return url;}
	public void setUrl(String url) { this.url = url;}
}
