/*
 * Storage contract for TabRecord entries keyed by id, where each mutating call reports success as
 * a boolean.
 */
package app.restore;

import java.util.List;

public interface TabRepository {

	public boolean insertAll(List<TabRecord> entries);

	public boolean insert(TabRecord entry);

	public boolean delete(String id);

	public List<TabRecord> find(String id, int flags);

	public boolean deleteAll(String[] ids);

	public List<TabRecord> getAll();
}
