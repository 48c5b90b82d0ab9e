/*
 * Storage contract for Pass records keyed by id; PassManager hands it passes whose passwords are
 * already encrypted and decrypts what it reads back.
 */
package app.pass;

import java.util.List;

public interface PassDao {
    
    boolean exists(String id);
    
    boolean insert(Pass model);
    
    int count();
    
    List<Pass> queryByNames(String... names);
    
    List<Pass> getAll();
    
    Pass getById(String id);
    
    List<Pass> searchByName(String q);
    
    boolean update(String id, Pass p);
    
    String getValue(String id, String key);
    
    boolean insertAll(List<Pass> items);
}
