/*
 * Storage contract for TabRecord entries that offers add, remove, query, URL lookup and bulk
 * replace. Every mutating call except replaceAll returns a boolean.
 */
package app.restore;

import java.util.List;

public interface TabStore {

	public boolean addAll(List<TabRecord> tabs);

	public boolean add(TabRecord entry);

	public boolean remove(String normalizedUrl);
	
	public boolean removeAll(List<String> ids);

	public List<TabRecord> getAll();

	public List<TabRecord> getList(boolean keepFiles);

	public boolean clear();

	public void replaceAll(List<TabRecord> tabs);

	public boolean removeTabsWithoutFlag2();
	
	public List<TabRecord> query(String query, int flags);
	
	TabRecord findByUrl(String url);

}
