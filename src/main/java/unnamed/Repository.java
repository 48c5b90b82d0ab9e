/*
 * Declares a key-based store of PassEntry records. It covers lookup by key, by key list or by
 * prefix, saving, updating, removing and counting, and reports success as booleans.
 */
package unnamed;

import java.util.List;

public interface Repository {
    boolean remove(String str);

    PassEntry get(String str);

    List getAll();

    List getByKeys(String[] strArr);

    boolean save(PassEntry passEntry);

    boolean saveAll(List list);

    String getValue(String str, String str2);

    List listByPrefix(String str);

    boolean update(String str, PassEntry passEntry);

    int count();
}
