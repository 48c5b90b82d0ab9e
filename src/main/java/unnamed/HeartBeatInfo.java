/*
 * Immutable value that pairs a user agent with its list of used dates, exposed through NamedItems
 * as name and items. Both values must be non-null at construction.
 */
package unnamed;

import java.util.List;

public final class HeartBeatInfo extends NamedItems {
    public final String userAgent;
    public final List usedDates;

    public HeartBeatInfo(String userAgent, List usedDates) {
        if (userAgent == null) {
            ExceptionHelper.throwNullPointer("Null userAgent");
            // throw null ends this branch for the compiler. If the helper ever returned, this line
            // would itself raise a NullPointerException.
            throw null;
        }
        this.userAgent = userAgent;
        if (usedDates == null) {
            ExceptionHelper.throwNullPointer("Null usedDates");
            throw null;
        }
        this.usedDates = usedDates;
    }

    @Override
    public List getItems() {
        return usedDates;
    }

    @Override
    public String getName() {
        return userAgent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality compares name and items against any NamedItems, not only this class, so other
        // implementations with equal values also match.
        if (o instanceof NamedItems) {
            NamedItems namedItems = (NamedItems) o;
            if (userAgent.equals(namedItems.getName()) && usedDates.equals(namedItems.getItems())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the two hashes with the constant 1000003, so equal names and items always give
        // equal hashes, consistent with equals.
        return (((userAgent.hashCode() ^ 1000003) * 1000003) ^ usedDates.hashCode());
    }

    @Override
    public String toString() {
        return "HeartBeatResult{userAgent=" + userAgent + ", usedDates=" + usedDates + "}";
    }
}
