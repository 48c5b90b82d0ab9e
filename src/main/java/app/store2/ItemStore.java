package app.store2;

import java.util.List;
import java.util.Map;

import app.galvobex.EditableGalvoBex;
import app.galvobex.ExpiringGalvoBex;
import app.galvobex.GalvoBex;

/**
 * A keyed store of GalvoBex values, with expiring overrides that can be layered onto reads.
 */
public interface ItemStore {
    void put(String id, GalvoBex conf);

    boolean load(Map map);

    void remove(String id);

    boolean rename(String oldId, String newId);

    List keys();

    GalvoBex get(String id);

    /**
     * With skipOverrides true, only the stored value is returned.
     */
    GalvoBex get(String id, boolean skipOverrides);

    Map getAll();

    EditableGalvoBex getResult(String id);

    void putOverride(String id, ExpiringGalvoBex override);

    void removeOverride(String id);
}
