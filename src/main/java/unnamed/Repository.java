/*
 * Declares a key-based store of Pass records (app.pass.Pass). It covers lookup by key, by key list or by
 * prefix, saving, updating, removing and counting, and reports success as booleans.
 */
package unnamed;

import app.pass.Pass;

import java.util.List;

public interface Repository {
    boolean remove(String key);

    Pass get(String key);

    List getAll();

    List getByKeys(String[] keys);

    boolean save(Pass pass);

    boolean saveAll(List list);

    String getValue(String str, String str2);

    List listByPrefix(String prefix);

    boolean update(String key, Pass pass);

    int count();
}
