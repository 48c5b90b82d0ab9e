/*
 * Keeps one lazily created, process-wide set of exemption strings, using double-checked locking on
 * a volatile field so the instance is built once and every thread sees it fully initialised.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ExemptionRegistry {
    public static volatile ExemptionRegistry sInstance;
    public final Set<String> exemptions = new HashSet<String>();

    public static ExemptionRegistry getInstance() {
        ExemptionRegistry instance = sInstance;
        if (instance == null) {
            synchronized (ExemptionRegistry.class) {
                instance = sInstance;
                if (instance == null) {
                    instance = new ExemptionRegistry();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    public Set<String> getExemptions() {
        synchronized (exemptions) {
            // Returns a read-only view, not a copy, so later changes to the set show through it.
            return Collections.unmodifiableSet(exemptions);
        }
    }

}
