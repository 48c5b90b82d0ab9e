/*
 * Holds a script's name, namespace and location URI as a value type whose equality covers all
 * three fields.
 */
package unnamed;

import java.net.URI;

public class ScriptInfo {
    public final String name;
    public final String namespace;
    public final URI location;

    public ScriptInfo(String name, String namespace, URI location) {
        this.name = name;
        this.namespace = namespace;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    /**
     * Fields are compared one by one and a null matches only a null, so two instances whose fields
     * are all null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScriptInfo that = (ScriptInfo) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null)
            return false;
        return location != null ? location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with the usual 31 multiplier, counting null as 0, so the
        // hash agrees with equals.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }
}
