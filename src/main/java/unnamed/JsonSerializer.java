/*
 * Converts a SerializableRecord to a JSONObject, given a boolean option named detailed.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonSerializer {
    JSONObject toJson(SerializableRecord record, boolean detailed);
}
