/*
 * A ConfigFlag whose convert parses a string into a Long, logging an error and returning null when
 * the text is not a valid long.
 */
package unnamed;

import android.util.Log;

public final class PhenotypeLongFlag extends ConfigFlag {
    public PhenotypeLongFlag(FlagFactory flagFactory, String name, Long defaultValue, boolean skipCache) {
        super(flagFactory, name, defaultValue, true, null);
    }
    
    @Override
    public final Object convert(Object obj) {
        try {
            // obj must be a String; any other type fails the cast, and that failure is not caught
            // here.
            return Long.parseLong((String) obj);
        } catch (NumberFormatException parseException) {
            Log.e("PhenotypeFlag", "Invalid long value for " + this.flagName + ": " + ((String) obj));
            return null;
        }
    }

}
