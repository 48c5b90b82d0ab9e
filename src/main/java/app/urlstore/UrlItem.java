package app.urlstore;

import app.settings3.SettingsData;

/**
 * Represents an entry in the URL index.
 * Stores the URL and its group information.
 * Implements Comparable for sorted maintenance in the index.
 */
public class UrlItem implements Comparable {
	public String url;
	public int group;
	public String title;
	public String filePath;
	public UrlItem(String url) {
		// Group -1000 marks an item built without a stored record.
		this(url, -1000, null, null);
	}
	public UrlItem(String url, int group, String title, String filePath) {
		this.url = url;
		this.group = group;
		this.title = title;
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public SettingsData toRecord() {
		return SettingsData.createTyped(getGroup(), getTitle(), getFilePath());
	}
	/**
	 * Field mapping: record id becomes group, key becomes title, content becomes filePath.
	 * toRecord writes them back in the same roles.
	 */
	public static UrlItem fromRecord(String url, SettingsData item) {
		if (item==null) {
			return new UrlItem(url);
		}
		return new UrlItem(url, item.getId(), item.getKey(), item.getContent());
	}

	/**
	 * Compares this UrlItem with another UrlItem based on their URLs.
	 *
	 * @param o the UrlItem to be compared.
	 * @return a negative integer, zero, or a positive integer as this object
	 *         is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(Object o) {
		return compareUrl((UrlItem) o);
	}

	/**
	 * A null argument compares as smaller than this item.
	 */
	public int compareUrl(UrlItem o) {
		if (o == null)
			return 1;
		if (url == null && o.getUrl() == null)
			return 0;
		return url.compareTo(o.getUrl());
	}

	public String getTitle() {
		return title;
	}
	public int getGroup() {
		return group;
	}







	public String getUrl() {
		return url;
	}
	/**
	 * Equality and hashCode use only the URL, matching compareTo, so title, group and filePath
	 * never affect set or sort membership.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		UrlItem other = (UrlItem) obj;
		if (url != null) {
			return url.equals(other.url);
		} else {
			return other.url == null;
		}
	}

	@Override
	public int hashCode() {
		return (url != null) ? url.hashCode() : 0;
	}
	
}
