/*
 * Declares checks for accepting a stored item, roles, a class name or keywords.
 */
package unnamed;

import java.util.List;

public interface LogFilter {
	boolean accept(StoredItem info);

	boolean acceptAny(String[] roles);

	boolean acceptName(String className);

	List getItems();

	boolean acceptAll(List<String> keywords);
}
